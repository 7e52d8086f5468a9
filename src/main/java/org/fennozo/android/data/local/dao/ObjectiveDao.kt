/*
 * Lists objectives for one child and replaces the objectives table wholesale through setAll.
 */
package org.fennozo.android.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import org.fennozo.android.data.model.Objective

@Dao
interface ObjectiveDao {
    /**
     * Not suspend, so the query blocks the calling thread until the rows are read.
     */
    @Query("SELECT * FROM objectives WHERE childId=:childId")
    fun getAllForChild(childId: Int): List<Objective>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(objectives: List<Objective>)

    @Query("DELETE FROM objectives")
    suspend fun deleteAll()

    @Transaction
    suspend fun setAll(objectives: List<Objective>) {
        // Deletes every child's objectives, not just one child's.
        deleteAll()
        insertAll(objectives)
    }
}
