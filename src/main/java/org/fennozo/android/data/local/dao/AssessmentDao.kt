/*
 * Room access to two assessment tables: server rows in assessments and locally made rows in
 * local_assessments. It offers inserts, reads filtered by therapist, child, step and session key,
 * and bulk deletes. Every filtered read compares session_key with =, so passing a null key matches
 * no row, not even rows whose session_key is NULL. setAll replaces the whole server table in one
 * transaction.
 */
package org.fennozo.android.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import org.fennozo.android.data.model.Assessment
import org.fennozo.android.data.model.AssessmentLocal

@Dao
interface AssessmentDao {
    /**
     * Main assessments ( NOT local )
     */
    @Insert
    suspend fun insertAll(assessments: List<Assessment>)

    /**
     * This writes only to local_assessments. The server table is filled through insertAll or
     * setAll.
     */
    @Insert
    suspend fun insertLocalAssessment(localAssessment: AssessmentLocal)

    @Insert
    suspend fun insertLocalAll(localAssessments: List<AssessmentLocal>)

    /**
     * Returns an empty list when nothing matches.
     */
    @Query("SELECT * FROM assessments WHERE therapist_id = :therapistId AND session_key = :sessionKey")
    suspend fun getAllForTherapist(sessionKey: String?, therapistId: Int): List<Assessment>

    /**
     * An empty stepIds list expands to an empty IN set, which matches no row.
     */
    @Query("SELECT * FROM assessments WHERE step_id IN (:stepIds) AND therapist_id = :therapistId AND session_key = :sessionKey")
    suspend fun getAllForStepsAndTherapist(sessionKey: String?, stepIds: List<Int>, therapistId: Int): List<Assessment>

    @Query("SELECT * FROM local_assessments WHERE step_id IN (:stepIds) AND therapist_id = :therapistId AND session_key = :sessionKey")
    suspend fun getAllLocalForStepsAndTherapist(sessionKey: String?, stepIds: List<Int>, therapistId: Int): List<AssessmentLocal>

    @Query("SELECT * FROM local_assessments WHERE therapist_id = :therapistId AND session_key = :sessionKey")
    suspend fun getAllLocalForTherapist(sessionKey: String?, therapistId: Int): List<AssessmentLocal>

    @Query("SELECT * FROM assessments WHERE therapist_id = :therapistId AND child_id = :childId AND session_key = :sessionKey")
    suspend fun getAllForTherapistAndChild(sessionKey: String?, therapistId: Int, childId: Int): List<Assessment>

    @Query("SELECT * FROM local_assessments WHERE therapist_id = :therapistId AND child_id = :childId AND session_key = :sessionKey")
    suspend fun getAllLocalForTherapistAndChild(sessionKey: String?, therapistId: Int, childId: Int): List<AssessmentLocal>

    /**
     * This is the only local read with no filter, so it also returns rows whose session_key is
     * NULL.
     */
    @Query("SELECT * FROM local_assessments")
    suspend fun getAllLocal(): List<AssessmentLocal>

    @Query("SELECT * FROM assessments WHERE id = :assessmentId")
    suspend fun get(assessmentId: Int): Assessment

    @Query("DELETE from assessments")
    suspend fun deleteAll()

    @Query("DELETE from local_assessments")
    suspend fun deleteAllLocal()

    /**
     * This is not suspend, so it blocks its caller. It returns null when nothing matches and a
     * single row when several do.
     */
    @Query("SELECT * FROM assessments WHERE therapist_id = :therapistId AND step_id = :stepId AND session_key = :sessionKey")
    fun getForTherapistAndStep(sessionKey: String?, therapistId: Int, stepId: Int): Assessment?

    @Query("SELECT * FROM local_assessments WHERE therapist_id = :therapistId AND step_id = :stepId AND session_key = :sessionKey")
    fun getLocalForTherapistAndStep(sessionKey: String?, therapistId: Int, stepId: Int): AssessmentLocal?

    /**
     * Replaces all stored assessments.
     */
    @Transaction
    suspend fun setAll(assessments: List<Assessment>) {
        // Inside the transaction, other readers never see the table empty between these two steps.
        // If insertAll fails, the delete is rolled back too.
        deleteAll()
        insertAll(assessments)
    }
}
