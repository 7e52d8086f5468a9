package org.fennozo.android.data.model.relation

import org.fennozo.android.data.model.Objective

/**
 * Middle level of ChildWithAll, where each goal already carries its own steps.
 */
data class ObjectiveWithAll(
    val objective: Objective,
    val goals: List<GoalWithAll>
)
