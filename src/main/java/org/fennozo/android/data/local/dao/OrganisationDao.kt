/*
 * Exposes all organisations as observable LiveData and lets callers add, remove or swap the whole
 * set atomically.
 */
package org.fennozo.android.data.local.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import org.fennozo.android.data.model.Organisation

@Dao
interface OrganisationDao {
    /**
     * Room re-runs the query and pushes a new list to observers whenever the organisations table
     * changes.
     */
    @Query("SELECT * FROM organisations")
    fun getAll(): LiveData<List<Organisation>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(organisations: List<Organisation>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(organisation: Organisation)

    @Query("DELETE FROM organisations")
    suspend fun deleteAll()

    @Delete
    suspend fun delete(organisation: Organisation)

    @Transaction
    suspend fun setAll(organisations: List<Organisation>) {
        // Deleting first drops organisations that are absent from the new list, and the
        // transaction commits both steps together.
        deleteAll()
        insertAll(organisations)
    }
}
