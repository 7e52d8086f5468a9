package org.fennozo.android.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * A session as the server keeps it; local ones are SessionLocal until posted.
 */
@Entity(tableName = "sessions")
data class Session(
    @PrimaryKey val id: Int,
    @ColumnInfo(name = "user_id")
    @SerializedName("user_id") val userId: Int,
    val key: String
)
