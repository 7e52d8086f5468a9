package org.fennozo.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only the timestamp keys are renamed; it carries no deleted flag.
 */
data class TopicCategory(
    val id: Int,
    val title: String,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("updated_at")
    val updatedAt: String
)
