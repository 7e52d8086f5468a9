/*
 * Holds AssessmentFragment's four navigation arguments and converts them to and from a Bundle.
 * Each key is the property's own name.
 */
package org.fennozo.android

import android.os.Bundle

import androidx.navigation.NavArgs

data class AssessmentFragmentArgs(
        val childId: Int = -1,
        val childName: String = "Child Name",
        val topicCategory: String = "Topic Category",
        val topicCategoryId: Int = -1
) : NavArgs {
    @SuppressWarnings("unchecked")
    fun toBundle(): Bundle {
        val __outBundle = Bundle()
        __outBundle.putInt("childId", this.childId)
        __outBundle.putString("childName", this.childName)
        __outBundle.putString("topicCategory", this.topicCategory)
        __outBundle.putInt("topicCategoryId", this.topicCategoryId)
        return __outBundle
    }

    companion object {
        @JvmStatic
        @SuppressWarnings("unchecked")
        fun fromBundle(__inBundle: Bundle): AssessmentFragmentArgs {
            // The class loader is set on the bundle before any value is read from it.
            __inBundle.classLoader = AssessmentFragmentArgs::class.java.classLoader
            // A missing Int key falls back to -1; a present key is read with getInt.
            val __childId : Int?
            if (__inBundle.containsKey("childId")) {
                __childId = __inBundle.getInt("childId")
            } else {
                __childId = -1
            }
            val __childName : String?
            if (__inBundle.containsKey("childName")) {
                // A key that is present but holds null throws IllegalArgumentException. Only an
                // absent key gets the "Child Name" default.
                __childName = __inBundle.getString("childName")
                if(__childName == null) {
                    throw IllegalArgumentException("Argument \"childName\" is marked as non-null but was passed a null value.")
                }
            } else {
                __childName = "Child Name"
            }
            val __topicCategory : String?
            if (__inBundle.containsKey("topicCategory")) {
                // This follows the same rule as childName: a present null value throws, and an
                // absent key gives "Topic Category".
                __topicCategory = __inBundle.getString("topicCategory")
                if(__topicCategory == null) {
                    throw IllegalArgumentException("Argument \"topicCategory\" is marked as non-null but was passed a null value.")
                }
            } else {
                __topicCategory = "Topic Category"
            }
            val __topicCategoryId : Int?
            if (__inBundle.containsKey("topicCategoryId")) {
                __topicCategoryId = __inBundle.getInt("topicCategoryId")
            } else {
                __topicCategoryId = -1
            }
            // For example, a bundle holding only childId = 5 yields (5, "Child Name", "Topic
            // Category", -1).
            return AssessmentFragmentArgs(__childId, __childName, __topicCategory, __topicCategoryId)
        }
    }
}
