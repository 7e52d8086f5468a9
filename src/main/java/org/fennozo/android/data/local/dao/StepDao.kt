/*
 * Reads the steps of a set of goals and replaces the steps table in one transaction through
 * setAll.
 */
package org.fennozo.android.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import org.fennozo.android.data.model.Step

@Dao
interface StepDao {
    @Query("SELECT * FROM steps WHERE goalId IN (:goalIds)")
    suspend fun getAllForGoals(goalIds: List<Int>): List<Step>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(steps: List<Step>)

    @Query("DELETE FROM steps")
    suspend fun deleteAll()

    @Transaction
    suspend fun setAll(steps: List<Step>) {
        // Without the transaction, a reader could see the table empty between the delete and the
        // insert.
        deleteAll()
        insertAll(steps)
    }
}
