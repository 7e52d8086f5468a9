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

    @Query("SELECT * FROM children ORDER BY last_name ASC")
    fun getAllNestedByLastNameAsc(): LiveData<List<ChildWithAll>>

    /**
     * Joining assessments keeps only children with at least one assessment in this session; GROUP
     * BY folds the one row per assessment back into one row per child.
     */
    @Query("SELECT children.* FROM children INNER JOIN children_therapists ON children.id = children_therapists.child_id INNER JOIN assessments ON children_therapists.child_id = assessments.child_id WHERE children_therapists.therapist_id = :therapistId AND assessments.session_key = :sessionKey GROUP BY children_therapists.child_id ORDER BY last_name")
    fun getKeyOverviewsForTherapistByLastNameAsc(sessionKey: String, therapistId: Int): List<ChildOverview>

    /**
     * sessionKey is not used here; every child linked to the therapist is returned, with or
     * without assessments.
     */
    @Query("SELECT children.* FROM children INNER JOIN children_therapists ON children.id = children_therapists.child_id WHERE children_therapists.therapist_id = :therapistId GROUP BY children_therapists.child_id ORDER BY last_name")
    fun getAllOverviewsForTherapistByLastNameAsc(sessionKey: String, therapistId: Int): List<ChildOverview>

    /**
     * Same filters as getKeyOverviewsForTherapistByLastNameAsc, narrowed to a single child.
     */
    @Query("SELECT children.id, children.first_name, children.last_name FROM children INNER JOIN children_therapists ON children.id = children_therapists.child_id INNER JOIN assessments ON children_therapists.child_id = assessments.child_id WHERE children_therapists.therapist_id = :therapistId AND children_therapists.child_id = :childId AND assessments.session_key = :sessionKey GROUP BY children_therapists.child_id ORDER BY last_name")
    fun getOverviewByIdForTherapist(sessionKey: String, childId: Int, therapistId: Int): ChildOverview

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
        // One transaction, so observers of the LiveData queries never see the table empty between
        // delete and insert.
        deleteAll()
        insertAll(children)
    }
}
