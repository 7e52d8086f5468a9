/*
 * Room result that embeds a goal's columns and loads every step whose goalId equals the goal's id.
 */
package org.fennozo.android.data.model.relation

import androidx.room.Embedded
import androidx.room.Relation
import org.fennozo.android.data.model.Goal
import org.fennozo.android.data.model.Step

data class GoalWithAll(
    @Embedded
    val goal: Goal,
    @Relation(parentColumn = "id", entityColumn = "goalId")
    val steps: List<Step>
)
