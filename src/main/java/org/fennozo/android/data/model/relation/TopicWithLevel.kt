/*
 * Simple value pairing a topic title with an integer level.
 */
package org.fennozo.android.data.model.relation

data class TopicWithLevel(
    val title: String,
    val level: Int
)
