package org.fennozo.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * The id defaults to the creation time in milliseconds, and noteId may be null.
 */
data class NoteLocal(
    val id: Long = System.currentTimeMillis(),
    @SerializedName("note_id") val noteId: Int?,
    @SerializedName("goal_id") val goalId: Int,
    @SerializedName("therapist_id") val therapistId: Int,
    val content: String
)
