/*
 * Room result that embeds an objective and loads the goals whose objectiveId matches its id, each
 * carrying its steps through GoalWithAll.
 */
package org.fennozo.android.data.model.relation

import androidx.room.Embedded
import androidx.room.Relation
import org.fennozo.android.data.model.Goal
import org.fennozo.android.data.model.Objective

data class ObjectiveWithAll(
    @Embedded
    val objective: Objective,
    @Relation(entity = Goal::class, parentColumn = "id", entityColumn = "objectiveId")
    val goals: List<GoalWithAll>
)
