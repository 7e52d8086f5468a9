package org.fennozo.android.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * A skill within a topic, shown as "level. title".
 */
@Entity(tableName = "skills")
data class Skill(
    @PrimaryKey val id: Int,
    @SerializedName("topic_id") val topicId: Int,
    val title: String,
    val level: Int
)
