package org.fennozo.android.data.model.relation

import org.fennozo.android.data.model.Goal
import org.fennozo.android.data.model.Step

/**
 * Same fields as GoalWithSteps, but data-class equality never matches across the two types.
 */
data class GoalWithAll(
    val goal: Goal,
    val steps: List<Step>
)
