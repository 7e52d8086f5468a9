/*
 * Summarizes one skill in a topic; unflagged with zero coverage by default.
 */
package org.fennozo.android.data.domain

data class SkillOverview(
    val id: Int,
    val topicId: Int,
    val title: String,
    val level: Int,
    val isFlagged: Boolean = false,
    val assessmentCoverage: Float = 0f
)
