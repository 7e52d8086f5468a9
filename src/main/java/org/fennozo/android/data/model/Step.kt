/*
 * Holds one step as both a Room row and a Gson-parsed server object, so parsed steps can be stored
 * unchanged.
 */
package org.fennozo.android.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * The timestamps stay as raw strings, not parsed dates.
 */
@Entity(tableName = "steps")
data class Step(
    @PrimaryKey val id: Int,
    @SerializedName("goal_id")
    val goalId: Int,
    val title: String,
    val level: Int,
    val status: String,
    @SerializedName("status_updated_at")
    val statusUpdatedAt: String,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("updated_at")
    val updatedAt: String,
    val deleted: Int
)
