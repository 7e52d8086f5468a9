/*
 * Mediates between callers and the logged-in-user and session DAOs. It exposes the stored user and
 * a user's active session as LiveData, and forwards inserts, reads, deletions and session starts
 * to the DAOs. Every method except getAllLocalSessions logs through Timber.
 */
package org.fennozo.android.data.repository

import androidx.lifecycle.LiveData
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.fennozo.android.data.local.dao.LoggedInUserDao
import org.fennozo.android.data.local.dao.SessionDao
import org.fennozo.android.data.model.SessionLocal
import org.fennozo.android.data.model.User
import timber.log.Timber

class UserRepository(private val loggedInUserDao: LoggedInUserDao, private val sessionDao: SessionDao) {

    /**
     * Obtained once when the repository is built, so every caller shares this same LiveData
     * instance.
     */
    val loggedInUser: LiveData<User> = loggedInUserDao.getLiveUser()

    suspend fun insertLoggedInUser(newUser: User) {
        Timber.i(newUser.toString())
        loggedInUserDao.setLoggedInUser(newUser)
    }

    suspend fun getAllLocalSessions(): List<SessionLocal> {
        // Only this method switches to the IO dispatcher itself; the others call the DAO in the
        // caller's context.
        return withContext(Dispatchers.IO) {
            sessionDao.getAllLocal()
        }
    }

    suspend fun deleteAllEndedLocalSessions () {
        Timber.i("deleteAllEndedLocalSessions...")
        sessionDao.deleteAllEndedLocalSessions()
    }

    fun getActiveSessionForUser (user_id: Int): LiveData<SessionLocal?> {
        Timber.i("getActiveSessionForUser... $user_id")
        return sessionDao.getActiveLocalSessionForUserLive(user_id)
    }

    suspend fun startSession (user_id: Int, session_key: String) {
        Timber.i("startSession...")
        val date = Date()
        // One Date instance fills three timestamp positions, so those values are equal when the
        // session is created.
        val session = SessionLocal(null, null,
            user_id, session_key, date, null,
            date, date, null
        )
        return sessionDao.startNewLocalSessionForUser(user_id, session)
    }

}
