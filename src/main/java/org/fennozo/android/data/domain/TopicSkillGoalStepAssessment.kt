/*
 * Joins one child's objective with its topic, skill, goal and step, alongside optional server and
 * local versions of a note and an assessment. Any of those four may be null independently.
 */
package org.fennozo.android.data.domain

import org.fennozo.android.data.model.Assessment
import org.fennozo.android.data.model.AssessmentLocal
import org.fennozo.android.data.model.Goal
import org.fennozo.android.data.model.Note
import org.fennozo.android.data.model.NoteLocal
import org.fennozo.android.data.model.Objective
import org.fennozo.android.data.model.Skill
import org.fennozo.android.data.model.Step
import org.fennozo.android.data.model.Topic

data class TopicSkillGoalStepAssessment (
    val childId: Int,
    val objective: Objective,
    val topic: Topic,
    val skill: Skill,
    val goal: Goal,
    val note: Note?,
    val localNote: NoteLocal?,
    val step: Step,
    val assessment: Assessment?,
    val localAssessment: AssessmentLocal?
)
