/*
 * Holds a goal together with its steps, with no Room annotations.
 */
package org.fennozo.android.data.model.relation

import org.fennozo.android.data.model.Goal
import org.fennozo.android.data.model.Step

data class GoalWithSteps(
    val goal: Goal,
    val steps: List<Step>
)
