/*
 * Bundles a ChildOverview with a TopicWithSkills into one value.
 */
package org.fennozo.android.data.domain

data class ChildDetail (
    val overview: ChildOverview,
    val topicWithSkills: TopicWithSkills
)
