/*
 * Summarizes one child's counts, merging server and local figures into derived values.
 */
package org.fennozo.android.data.domain

data class ChildOverview(
    val id: Int,
    val firstName: String?,
    val lastName: String?,
    val imageUrl: String?,
    val isAbsentServer: Int = 0,
    val isAbsentLocal: Int = 0,
    val totalSteps: Int = 0,
    val totalObjectives: Int = 0,
    val totalFlaggedObjectives: Int = 0,
    val totalAssessments: Int = 0,
    val totalLocalAssessments: Int = 0
) {
    val totalAssessmentsCombined: Int
        get() = totalAssessments + totalLocalAssessments

    /**
     * Zero steps yields 1f; e.g. 3 assessments over 4 steps gives 0.75.
     */
    val assessmentCoverage: Float
        get() = if (totalSteps > 0) totalAssessmentsCombined / totalSteps.toFloat() else 1f

    /**
     * Server absence applies only when no local assessments exist; local absence always wins.
     */
    val isAbsent: Boolean
        get() = isAbsentLocal > 0 || ((totalLocalAssessments == 0) && isAbsentServer > 0)
}
