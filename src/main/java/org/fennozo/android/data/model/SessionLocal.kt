package org.fennozo.android.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * A session started on this device. The table and columns are exactly the ones
 * TenantDatabase.MIGRATION_1_2 creates; an open session has no endedAt.
 */
@Entity(tableName = "local_sessions")
data class SessionLocal(
    @PrimaryKey val id: Long?,
    @ColumnInfo(name = "session_id", defaultValue = "NULL")
    @SerializedName("session_id") val sessionId: Int?,
    @ColumnInfo(name = "user_id")
    @SerializedName("user_id") val userId: Int,
    val key: String,
    @ColumnInfo(name = "started_at")
    @SerializedName("started_at") val startedAt: Date,
    @ColumnInfo(name = "ended_at", defaultValue = "NULL")
    @SerializedName("ended_at") val endedAt: Date?,
    @ColumnInfo(name = "created_at")
    @SerializedName("created_at") val createdAt: Date,
    @ColumnInfo(name = "updated_at")
    @SerializedName("updated_at") val updatedAt: Date,
    @ColumnInfo(name = "deleted_at", defaultValue = "NULL")
    @SerializedName("deleted_at") val deletedAt: Date?
)
