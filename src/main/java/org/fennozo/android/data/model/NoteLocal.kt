/*
 * Holds a note kept on the device in local_notes, apart from the notes table.
 */
package org.fennozo.android.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * The id defaults to the current time in milliseconds, and noteId may be null.
 */
@Entity(tableName = "local_notes")
data class NoteLocal(
    @PrimaryKey val id: Long = System.currentTimeMillis(),
    @SerializedName("note_id") val noteId: Int?,
    @SerializedName("goal_id") val goalId: Int,
    @SerializedName("therapist_id") val therapistId: Int,
    val content: String
)
