/*
 * Room access to child-therapist link rows: a bulk insert, a read of the links for one therapist,
 * and setAll, which deletes and reinserts all links in one transaction so both steps commit or
 * roll back together.
 */
package org.fennozo.android.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import org.fennozo.android.data.model.ChildrenTherapist

@Dao
interface ChildrenTherapistDao {

    @Insert
    suspend fun insertAll(childrenTherapists: List<ChildrenTherapist>)

    /**
     * Returns whole link rows, not bare ids, and an empty list when the therapist has no links.
     */
    @Query("SELECT * FROM children_therapists WHERE therapist_id = :therapistId")
    suspend fun getAllChildrenIdsForTherapistId(therapistId: Int): List<ChildrenTherapist>

    @Query("DELETE from children_therapists")
    suspend fun deleteAll()

    /**
     * Replaces all stored child-therapist links.
     */
    @Transaction
    suspend fun setAll(childrenTherapists: List<ChildrenTherapist>) {
        deleteAll()
        insertAll(childrenTherapists)
    }
}
