/*
 * Sealed list-row model, either a level header or an assessment entry, each with mutable expand
 * state that starts collapsed.
 */
package org.fennozo.android.ui

import org.fennozo.android.data.domain.TopicSkillGoalStepAssessment

sealed class AssessmentDataItem {
        /**
         * Each subclass declares this in its body, so it is left out of data-class equality and
         * copy.
         */
        abstract var isExpand: Boolean

        data class Header(
            val level: String
        ) : AssessmentDataItem() {
            override var isExpand: Boolean = false
        }
        data class AssessmentItem(
            val data: TopicSkillGoalStepAssessment
            ) : AssessmentDataItem() {
            override var isExpand: Boolean = false
        }
    }
