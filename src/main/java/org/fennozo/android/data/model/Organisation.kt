package org.fennozo.android.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * An organisation from the directory; apiUrl is the address of its tenant API.
 */
@Entity(tableName = "organisations")
data class Organisation(
    @PrimaryKey val id: Int,
    @SerializedName("image_id") val imageId: Int?,
    val name: String?,
    @SerializedName("image_url") val imageUrl: String?,
    val url: String?,
    @SerializedName("external_domain") val externalDomain: String?,
    @SerializedName("api_url") val apiUrl: String?,
    @SerializedName("created_at") val createdAt: String?,
    @SerializedName("updated_at") val updatedAt: String?,
    @SerializedName("deleted_at") val deletedAt: String?
)
