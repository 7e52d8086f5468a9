/*
 * Holds one topic as a Room row and as a Gson-parsed server object.
 */
package org.fennozo.android.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * topicCategoryId comes from the JSON key topic_category_id; no Room foreign key ties it to
 * TopicCategory.
 */
@Entity(tableName = "topics")
data class Topic(
    @PrimaryKey val id: Int,
    @SerializedName("topic_category_id")
    val topicCategoryId: Int,
    val title: String,
    val level: Int,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("updated_at")
    val updatedAt: String,
    val deleted: Int
)
