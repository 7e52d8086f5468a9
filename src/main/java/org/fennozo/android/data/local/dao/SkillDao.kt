/*
 * Looks up skills by topic IDs or by their own IDs, and replaces the skills table atomically with
 * setAll.
 */
package org.fennozo.android.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import org.fennozo.android.data.model.Skill

@Dao
interface SkillDao {
    /**
     * Matches on topicId, not on the skill's id; getAllByIds below matches on id.
     */
    @Query("SELECT * FROM skills WHERE topicId IN (:ids)")
    fun getAllByTopicIds(ids: List<Int>): List<Skill>

    @Query("SELECT * FROM skills WHERE id IN (:ids)")
    fun getAllByIds(ids: List<Int>): List<Skill>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(skills: List<Skill>)

    @Query("DELETE FROM skills")
    suspend fun deleteAll()

    @Transaction
    suspend fun setAll(skills: List<Skill>) {
        // Clears the skills of every topic, not only those in the new list.
        deleteAll()
        insertAll(skills)
    }
}
