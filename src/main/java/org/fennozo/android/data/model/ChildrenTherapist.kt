package org.fennozo.android.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * Gson model and Room entity (children_therapists); the timestamps stay as the received strings.
 */
@Entity(tableName = "children_therapists")
data class ChildrenTherapist(
    @PrimaryKey val id: Int,
    @ColumnInfo(name = "child_id")
    @SerializedName("child_id")
    val childId: Int,
    @ColumnInfo(name = "therapist_id")
    @SerializedName("therapist_id")
    val therapistId: Int,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("updated_at")
    val updatedAt: String
)
