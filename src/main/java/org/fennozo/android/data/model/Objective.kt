package org.fennozo.android.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * One of a child's objectives; columns keep the camelCase names the DAO queries use. The flag is an
 * int, and only 1 counts as flagged.
 */
@Entity(tableName = "objectives")
data class Objective(
    @PrimaryKey val id: Int,
    @SerializedName("child_id") val childId: Int,
    @SerializedName("flagged") val flagged: Int
) {
    fun isFlagged(): Int = flagged
}
