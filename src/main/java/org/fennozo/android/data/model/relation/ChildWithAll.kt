package org.fennozo.android.data.model.relation

import org.fennozo.android.data.model.NetworkChild

/**
 * Full tree for one child: objectives, each holding its goals and their steps.
 */
data class ChildWithAll(
    val child: NetworkChild,
    val objectives: List<ObjectiveWithAll>
)
