/*
 * Tracks local sessions per user, where the row with a null ended_at is the open one. Starting a
 * session closes the open rows and then inserts, all in one transaction, and ended rows can be
 * purged while open ones stay.
 */
package org.fennozo.android.data.local.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import java.util.Date
import org.fennozo.android.data.model.SessionLocal

@Dao
interface SessionDao {
    @Query("SELECT * FROM local_sessions WHERE ended_at IS NULL AND user_id = :userId")
    suspend fun getActiveLocalSessionForUser(userId: Int): SessionLocal?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLocalSession(localSession: SessionLocal)

    @Query("SELECT * FROM local_sessions WHERE ended_at IS NULL AND user_id = :userId")
    fun getActiveLocalSessionForUserLive(userId: Int): LiveData<SessionLocal?>

    @Query("DELETE FROM local_sessions WHERE ended_at IS NOT NULL")
    suspend fun deleteAllEndedLocalSessions()

    @Query("SELECT * FROM local_sessions")
    suspend fun getAllLocal(): List<SessionLocal>

    @Query("UPDATE local_sessions SET ended_at = :now WHERE ended_at IS NULL AND user_id = :userId")
    suspend fun closeActiveSessionsForUser(userId: Int, now: Date)

    @Transaction
    suspend fun startNewLocalSessionForUser(userId: Int, localSession: SessionLocal) {
        // close any currently open session for the user
        closeActiveSessionsForUser(userId, now = localSession.startedAt)
        // Example: an open session from 10:00 gets ended_at 11:00 when a session starting at 11:00
        // is started. Closing must come before the insert, or the new open row would be closed
        // too.
        insertLocalSession(localSession)
    }
}
