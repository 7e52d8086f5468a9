/*
 * Stores a note linked to a goal and a therapist in the notes table.
 */
package org.fennozo.android.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * The createdAt and updatedAt timestamps stay raw strings and are not parsed here.
 */
@Entity(tableName = "notes")
data class Note(
    @PrimaryKey val id: Int,
    @SerializedName("goal_id") val goalId: Int,
    @SerializedName("therapist_id") val therapistId: Int,
    val content: String,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("updated_at") val updatedAt: String
)
