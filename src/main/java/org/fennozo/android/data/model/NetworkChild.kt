package org.fennozo.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only id is non-null; the name and image fields may be null.
 */
data class NetworkChild(
    val id: Int,
    @SerializedName("first_name") val firstName: String?,
    @SerializedName("last_name") val lastName: String?,
    @SerializedName("image_id") val imageId: Int?,
    @SerializedName("image_url") val imageUrl: String?
)
