/*
 * Holds integer constants: four assessment count codes numbered 1 to 4, and two action codes, 11
 * and 12.
 */
package org.fennozo.android.data.domain

object Constants {
    const val ASSESSMENT_A_COUNT = 1
    const val ASSESSMENT_P_COUNT = 2
    const val ASSESSMENT_F_COUNT = 3
    const val ASSESSMENT_NC_COUNT = 4
    const val ASSESSMENT_ACTION_DECREASE = 11
    const val ASSESSMENT_ACTION_INCREASE = 12
}
