/*
 * Holds an objective with a flat list of its goals.
 */
package org.fennozo.android.data.model.relation

import org.fennozo.android.data.model.Goal
import org.fennozo.android.data.model.Objective

data class ObjectiveWithGoals(
    val objective: Objective,
    val goals: List<Goal>
)
