/*
 * Carries one topic's category id, title, id and level, read by Room through the named result
 * columns, together with its skill overviews.
 */
package org.fennozo.android.data.domain

import androidx.room.ColumnInfo
import androidx.room.Embedded

data class TopicWithSkills(
    @ColumnInfo(name = "topic_cat_id") val topicCatId: Int,
    @ColumnInfo(name = "topic_title") val title: String,
    @ColumnInfo(name = "topic_id") val topicId: Int,
    @ColumnInfo(name = "topic_level") val level: Int,
    @Embedded val skills: List<SkillOverview>
)
