/*
 * Builds the navigation action from the child detail screen to the assessment screen. The
 * companion factory wraps four values in a private NavDirections, and its getArguments packs them
 * into a new Bundle under fixed keys. Any value the caller leaves out falls back to -1 or a
 * placeholder label.
 */
package org.fennozo.android

import android.os.Bundle
import androidx.navigation.NavDirections

/**
 * Not instantiable; use the companion factory.
 */
class ChildDetailFragmentDirections private constructor() {
  private data class ActionChildDetailFragmentToAssessmentFragment(
    public val childId: Int = -1,
    public val childName: String = "Child Name",
    public val topicCategory: String = "Topic Category",
    public val topicCategoryId: Int = -1
  ) : NavDirections {
    /**
     * This id has to name an action in the navigation graph that hosts the child detail fragment,
     * or navigating with it fails.
     */
    public override fun getActionId(): Int = R.id.action_childDetailFragment_to_assessmentFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        // These keys must match the ones AssessmentFragmentArgs.fromBundle reads.
        result.putInt("childId", this.childId)
        result.putString("childName", this.childName)
        result.putString("topicCategory", this.topicCategory)
        result.putInt("topicCategoryId", this.topicCategoryId)
        return result
    }
  }

  public companion object {
    /**
     * The return type is the NavDirections interface, so callers never see the private data class.
     */
    public fun actionChildDetailFragmentToAssessmentFragment(
      childId: Int = -1,
      childName: String = "Child Name",
      topicCategory: String = "Topic Category",
      topicCategoryId: Int = -1
    ): NavDirections =
        ActionChildDetailFragmentToAssessmentFragment(childId, childName, topicCategory, topicCategoryId)
  }
}
