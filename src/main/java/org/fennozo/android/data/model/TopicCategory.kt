/*
 * Holds one topic category as a Room row in table topic_categories and as a Gson-parsed object;
 * Topic rows point to it through topicCategoryId.
 */
package org.fennozo.android.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(tableName = "topic_categories")
data class TopicCategory(
    @PrimaryKey val id: Int,
    val title: String,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("updated_at")
    val updatedAt: String
)
