/*
 * Room access to children: inserts, live lists ordered by last name, a nested relation read, and
 * ChildOverview reads built from the shared OVERVIEW_COLUMNS subqueries. The overview queries bind
 * therapistId and sessionKey into every subquery, and those subqueries compare session_key with
 * IS, so a null key selects rows whose session is NULL. For example, if step 5 is graded both on
 * the server and locally, it counts once in totalLocalAssessments and zero times in
 * totalAssessments. The overview reads are not suspend and block their caller.
 */
package org.fennozo.android.data.local.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import org.fennozo.android.data.domain.ChildOverview
import org.fennozo.android.data.model.NetworkChild
import org.fennozo.android.data.model.relation.ChildWithAll

/**
 * The ChildOverview figures for the therapist and session, per child. A local copy stands for its
 * server assessment, a step counts once (a step assessed locally is not counted again from the
 * server), an assessment counts only when it has a grade, and only a flag of 1 counts.
 */
private const val OVERVIEW_COLUMNS = "children.id, children.first_name AS firstName, " +
    "children.last_name AS lastName, children.image_url AS imageUrl, " +
    "(SELECT IFNULL(MAX(a.child_absent), 0) FROM assessments a WHERE a.child_id = children.id " +
    "AND a.therapist_id = :therapistId AND a.session_key IS :sessionKey " +
    "AND a.id NOT IN (SELECT assessment_id FROM local_assessments WHERE assessment_id IS NOT NULL)) AS isAbsentServer, " +
    "(SELECT IFNULL(MAX(l.child_absent), 0) FROM local_assessments l WHERE l.child_id = children.id " +
    "AND l.therapist_id = :therapistId AND l.session_key IS :sessionKey) AS isAbsentLocal, " +
    "(SELECT COUNT(*) FROM steps INNER JOIN goals ON steps.goalId = goals.id INNER JOIN objectives " +
    "ON goals.objectiveId = objectives.id WHERE objectives.childId = children.id) AS totalSteps, " +
    "(SELECT COUNT(*) FROM objectives WHERE objectives.childId = children.id) AS totalObjectives, " +
    "(SELECT COUNT(*) FROM objectives WHERE objectives.childId = children.id AND objectives.flagged = 1) AS totalFlaggedObjectives, " +
    "(SELECT COUNT(DISTINCT a.step_id) FROM assessments a WHERE a.child_id = children.id " +
    "AND a.therapist_id = :therapistId AND a.session_key IS :sessionKey " +
    "AND a.a_count + a.f_count + a.nc_count + a.p_count > 0 " +
    "AND a.id NOT IN (SELECT assessment_id FROM local_assessments WHERE assessment_id IS NOT NULL) " +
    "AND a.step_id NOT IN (SELECT l.step_id FROM local_assessments l WHERE l.child_id = children.id " +
    "AND l.therapist_id = :therapistId AND l.session_key IS :sessionKey " +
    "AND l.a_count + l.f_count + l.nc_count + l.p_count > 0)) AS totalAssessments, " +
    "(SELECT COUNT(DISTINCT l.step_id) FROM local_assessments l WHERE l.child_id = children.id " +
    "AND l.therapist_id = :therapistId AND l.session_key IS :sessionKey " +
    "AND l.a_count + l.f_count + l.nc_count + l.p_count > 0) AS totalLocalAssessments"

@Dao
interface ChildDao {

    @Insert
    suspend fun insert(child: NetworkChild)

    @Insert
    suspend fun insertAll(children: List<NetworkChild>)

    @Query("SELECT * FROM children ORDER BY last_name ASC")
    fun getAllByLastNameAsc(): LiveData<List<NetworkChild>>

    @Query("SELECT * FROM children ORDER BY last_name DESC")
    fun getAllByLastNameDesc(): LiveData<List<NetworkChild>>

    /**
     * Reads the same rows as getAllByLastNameAsc, but Room also loads the related data of
     * ChildWithAll for each child.
     */
    @Query("SELECT * FROM children ORDER BY last_name ASC")
    fun getAllNestedByLastNameAsc(): LiveData<List<ChildWithAll>>

    /**
     * The join with assessments keeps only children that have at least one server assessment whose
     * session_key equals the key. This outer filter uses =, so a null key returns no children.
     * GROUP BY folds one row per assessment back into one row per child; a child with three
     * assessments in the session still appears once.
     */
    @Query("SELECT " + OVERVIEW_COLUMNS + " FROM children INNER JOIN children_therapists ON children.id = children_therapists.child_id INNER JOIN assessments ON children_therapists.child_id = assessments.child_id WHERE children_therapists.therapist_id = :therapistId AND assessments.session_key = :sessionKey GROUP BY children_therapists.child_id ORDER BY last_name")
    fun getKeyOverviewsForTherapistByLastNameAsc(sessionKey: String?, therapistId: Int): List<ChildOverview>

    /**
     * There is no assessments join here, so every child linked to the therapist appears. Children
     * with nothing recorded get 0 in each count, and the IFNULL wrappers make both absence flags 0
     * as well.
     */
    @Query("SELECT " + OVERVIEW_COLUMNS + " FROM children INNER JOIN children_therapists ON children.id = children_therapists.child_id WHERE children_therapists.therapist_id = :therapistId GROUP BY children_therapists.child_id ORDER BY last_name")
    fun getAllOverviewsForTherapistByLastNameAsc(sessionKey: String?, therapistId: Int): List<ChildOverview>

    /**
     * Any child linked to the therapist, like getAllOverviewsForTherapistByLastNameAsc narrowed to
     * one child: the detail and assessment screens need the overview of a child that has no
     * assessment in this session yet (the figures still follow the session).
     */
    @Query("SELECT " + OVERVIEW_COLUMNS + " FROM children INNER JOIN children_therapists ON children.id = children_therapists.child_id WHERE children_therapists.therapist_id = :therapistId AND children_therapists.child_id = :childId GROUP BY children_therapists.child_id ORDER BY last_name")
    fun getOverviewByIdForTherapist(sessionKey: String?, childId: Int, therapistId: Int): ChildOverview

    /**
     * An empty ids list expands to an empty IN set and returns an empty list.
     */
    @Query("SELECT * FROM children WHERE id IN (:ids) ORDER BY last_name ASC")
    fun getAllByIdsLastNameAsc(ids: List<Int>): List<NetworkChild>

    @Query("SELECT * FROM children")
    fun getAll(): LiveData<List<NetworkChild>>

    @Delete
    suspend fun delete(child: NetworkChild)

    @Query("DELETE from children")
    suspend fun deleteAll()

    /**
     * Replaces all stored children.
     */
    @Transaction
    suspend fun setAll(children: List<NetworkChild>) {
        // The delete and the insert commit together. If insertAll fails, the old children remain.
        deleteAll()
        insertAll(children)
    }
}
