package org.fennozo.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Plain Gson model, not a Room entity; the timestamps stay as the received strings.
 */
data class ChildrenTherapist(
    val id: Int,
    @SerializedName("child_id")
    val childId: Int,
    @SerializedName("therapist_id")
    val therapistId: Int,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("updated_at")
    val updatedAt: String
)
