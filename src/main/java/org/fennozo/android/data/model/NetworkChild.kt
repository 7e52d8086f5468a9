/*
 * Represents a child record that Room keeps in the children table and Gson reads from JSON.
 */
package org.fennozo.android.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * Each ColumnInfo name equals its SerializedName, so database columns and JSON keys share
 * snake_case names; every field but id may be null.
 */
@Entity(tableName = "children")
data class NetworkChild(
    @PrimaryKey val id: Int,
    @ColumnInfo(name = "first_name")
    @SerializedName("first_name") val firstName: String?,
    @ColumnInfo(name = "last_name")
    @SerializedName("last_name") val lastName: String?,
    @ColumnInfo(name = "image_id")
    @SerializedName("image_id") val imageId: Int?,
    @ColumnInfo(name = "image_url")
    @SerializedName("image_url") val imageUrl: String?
)
