/*
 * Serves notes from two tables, notes and local_notes, filtered by goal and optionally by
 * therapist. setAll swaps the notes table in one transaction, while local_notes is written one row
 * at a time and cleared separately.
 */
package org.fennozo.android.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import org.fennozo.android.data.model.Note
import org.fennozo.android.data.model.NoteLocal

@Dao
interface NoteDao {
    /**
     * Newest first by updatedAt; the local_notes queries below apply no order.
     */
    @Query("SELECT * FROM notes WHERE goalId IN (:goalIds) ORDER BY updatedAt DESC")
    suspend fun getAllForGoals(goalIds: List<Int>): List<Note>

    /**
     * Adds an exact therapist match to the goal filter and keeps the same newest-first order.
     */
    @Query("SELECT * FROM notes WHERE goalId IN (:goalIds) AND therapistId = (:therapistId) ORDER BY updatedAt DESC")
    suspend fun getAllForGoalsAndTherapist(goalIds: List<Int>, therapistId: Int): List<Note>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(notes: List<Note>)

    @Query("SELECT * FROM local_notes")
    suspend fun getAllLocal(): List<NoteLocal>

    @Query("SELECT * FROM local_notes WHERE goalId IN (:goalIds)")
    suspend fun getAllLocalForGoals(goalIds: List<Int>): List<NoteLocal>

    @Query("SELECT * FROM local_notes WHERE goalId IN (:goalIds) AND therapistId = (:therapistId)")
    suspend fun getAllLocalForGoalsAndTherapist(goalIds: List<Int>, therapistId: Int): List<NoteLocal>

    /**
     * An existing row with the same key is overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLocal(note: NoteLocal)

    @Query("DELETE FROM notes")
    suspend fun deleteAll()

    @Query("DELETE FROM local_notes")
    suspend fun deleteAllLocal()

    @Transaction
    suspend fun setAll(notes: List<Note>){
        // Runs with the insert in one transaction, so readers never see the empty table between
        // the two steps; local_notes is left as it is.
        deleteAll()
        insertAll(notes)
    }
}
