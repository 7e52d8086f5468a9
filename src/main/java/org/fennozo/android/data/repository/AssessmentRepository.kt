/*
 * Records one grade change for a therapist's step in a session by keeping a local assessment row
 * whose four grade counts go up or down. The public updateAssessment runs on the IO dispatcher and
 * looks for a local row by session key, therapist and step. If none exists, it builds a new row:
 * zeroed when no server id is given, or seeded from the stored assessment with that id. The
 * private overload then picks increaseCount or decreaseCount by action type, and the changed
 * object is written back with insertLocalAssessment. getAllLocal and deleteAllLocal read or clear
 * the stored local rows.
 */
package org.fennozo.android.data.repository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.fennozo.android.data.domain.Constants
import org.fennozo.android.data.local.dao.AssessmentDao
import org.fennozo.android.data.model.AssessmentLocal

import timber.log.Timber

class AssessmentRepository(
    private val assessmentDao: AssessmentDao
) {

    /**
     * In both branches an existing local row takes priority over the server copy, so repeated
     * calls for the same session, therapist and step keep building on that one local row.
     */
    suspend fun updateAssessment(
        sessionKey: String?,
        actionType: Int,
        gradeType: Int,
        assessmentId: Int?,
        childId: Int,
        therapistId: Int,
        objectiveId: Int,
        stepId: Int
    ) {
        withContext(Dispatchers.IO) {
            if (assessmentId == null) { // newly created assessment, update locally
                assessmentDao.getLocalForTherapistAndStep(sessionKey, therapistId, stepId)?.let { // local assessment found, modify...
                    Timber.i("Local assessment found, modifying...")

                    val assessment = updateAssessment(actionType, gradeType, it)
                    Timber.i("Updating localAssessment... %s", assessment)
                    assessmentDao.insertLocalAssessment(assessment)
                }?:run {
                    // With no local row yet, every count and childAbsent start at 0, with null
                    // local and server ids, before the change is applied; a decrease here leaves
                    // the count at 0 because decreaseCount clamps it.
                    val assessment = updateAssessment(actionType,
                        gradeType,
                        AssessmentLocal(
                        null,
                        sessionKey, null,
                        childId,
                        therapistId,
                        objectiveId,
                        stepId,
                        0,
                        0,
                        0,
                        0,
                        0)
                    )
                    Timber.i("Inserting newLocalAssessment: %s", assessment)
                    assessmentDao.insertLocalAssessment(assessment)
                }
            } else { // assessment likely already exist on server, update
                Timber.i("Assessment exists on server, updating locally...")

                assessmentDao.getLocalForTherapistAndStep(sessionKey, therapistId, stepId)?.let {
                    Timber.i("It seems we also have an existing local version as well, we'll update that instead...")

                    val assessment = updateAssessment(actionType, gradeType, it)
                    assessmentDao.insertLocalAssessment(assessment)
                }?:run{
                    // assessmentId is known to be non-null here; the stored assessment's counts
                    // seed the new local row, so aCount 3 plus an increase on the A grade gives a
                    // local aCount of 4.
                    val fetchedAssessment = assessmentDao.get(assessmentId)
                    val assessment = updateAssessment(actionType,
                        gradeType,
                        AssessmentLocal(
                        null,
                        sessionKey, assessmentId,
                        childId,
                        therapistId,
                        objectiveId,
                        stepId,
                        fetchedAssessment.aCount,
                        fetchedAssessment.fCount,
                        fetchedAssessment.nCount,
                        fetchedAssessment.pCount,
                        fetchedAssessment.childAbsent)
                    )
                    Timber.i("Inserting newLocalAssessment: %s", assessment)
                    assessmentDao.insertLocalAssessment(assessment)
                }
            }
        }
    }

    /**
     * Mutates and returns the same object rather than a copy; an unknown grade type only logs an
     * error and leaves every count unchanged.
     */
    private fun increaseCount(gradeType: Int, localAssessment: AssessmentLocal) : AssessmentLocal {
        when(gradeType) {
            Constants.ASSESSMENT_A_COUNT -> {
                Timber.i("Increasing A count...")
                localAssessment.aCount += 1
            }
            Constants.ASSESSMENT_P_COUNT -> {
                Timber.i("Increasing P count...")
                localAssessment.pCount += 1
            }
            Constants.ASSESSMENT_F_COUNT -> {
                Timber.i("Increasing F count...")
                localAssessment.fCount += 1
            }
            Constants.ASSESSMENT_NC_COUNT -> {
                Timber.i("Increasing NC count...")
                localAssessment.nCount += 1
            }
            else -> { Timber.e("Unknown gradeType: %s", gradeType) }
        }
        return localAssessment
    }

    /**
     * Same matching as increaseCount, but each count is clamped at zero, so decreasing a count of
     * 0 leaves 0 instead of -1.
     */
    private fun decreaseCount(gradeType: Int, localAssessment: AssessmentLocal) : AssessmentLocal {
        when(gradeType) {
            Constants.ASSESSMENT_A_COUNT -> {
                Timber.i("Decreasing A count...")
                localAssessment.aCount = (localAssessment.aCount - 1).coerceAtLeast(0)
            }
            Constants.ASSESSMENT_P_COUNT -> {
                Timber.i("Decreasing P count...")
                localAssessment.pCount = (localAssessment.pCount - 1).coerceAtLeast(0)
            }
            Constants.ASSESSMENT_F_COUNT -> {
                Timber.i("Decreasing F count...")
                localAssessment.fCount = (localAssessment.fCount - 1).coerceAtLeast(0)
            }
            Constants.ASSESSMENT_NC_COUNT -> {
                Timber.i("Decreasing NC count...")
                localAssessment.nCount = (localAssessment.nCount - 1).coerceAtLeast(0)
            }
            else -> { Timber.e("Unknown gradeType: %s", gradeType) }
        }
        return localAssessment
    }

    /**
     * Any other action type only logs an error and passes the row through, so the caller still
     * writes it back unchanged.
     */
    private fun updateAssessment(
        actionType: Int,
        gradeType: Int,
        localAssessment: AssessmentLocal
    ) : AssessmentLocal {
        // ASSESSMENT_ACTION_INCREASE adds a grade and ASSESSMENT_ACTION_DECREASE removes one.
        return when (actionType) {
            Constants.ASSESSMENT_ACTION_INCREASE -> {
                increaseCount(gradeType, localAssessment)
            }
            Constants.ASSESSMENT_ACTION_DECREASE -> {
                decreaseCount(gradeType, localAssessment)
            }
            else -> { Timber.e("Unknown actionType: %s", actionType); localAssessment } // if neither, just don't update
        }
    }

    /**
     * Unlike updateAssessment, this and deleteAllLocal do not switch to Dispatchers.IO and run on
     * the caller's dispatcher.
     */
    suspend fun getAllLocal() : List<AssessmentLocal> {
        Timber.i("getAllLocal...")
        return assessmentDao.getAllLocal()
    }

    suspend fun deleteAllLocal() {
        Timber.i("deleteAllLocal...")
        assessmentDao.deleteAllLocal()
    }

}
