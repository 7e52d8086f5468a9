/*
 * Describes one goal, stored by Room in the goals table and read by Gson from snake_case JSON
 * keys.
 */
package org.fennozo.android.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * Room keys rows on id; deleted is kept as a plain Int.
 */
@Entity(tableName = "goals")
data class Goal(
    @PrimaryKey val id: Int,
    @SerializedName("objective_id") val objectiveId: Int,
    @SerializedName("skill_id") val skillId: Int,
    val title: String,
    val description: String,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("updated_at") val updatedAt: String,
    val deleted: Int
)
