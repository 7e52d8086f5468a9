/*
 * Reads goals filtered by objective IDs and optionally skill IDs, and replaces the whole goals
 * table in one step through setAll.
 */
package org.fennozo.android.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import org.fennozo.android.data.model.Goal

@Dao
interface GoalDao {
    @Query("SELECT * FROM goals WHERE objectiveId IN (:objectiveIds)")
    fun getAllForObjectives(objectiveIds: List<Int>): List<Goal>

    /**
     * Both filters must match, so a goal whose skill is outside skillIds is dropped even when its
     * objective matches.
     */
    @Query("SELECT * FROM goals WHERE objectiveId IN (:objectiveIds) AND skillId IN (:skillIds)")
    fun getAllForObjectivesAndSkills(objectiveIds: List<Int>, skillIds: List<Int>): List<Goal>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(goals: List<Goal>)

    @Query("DELETE FROM goals")
    suspend fun deleteAll()

    @Transaction
    suspend fun setAll(goals: List<Goal>){
        deleteAll()
        insertAll(goals)
    }
}
