package org.fennozo.android.data.repository

import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.fennozo.android.data.local.dao.NoteDao
import org.fennozo.android.data.model.NoteLocal
import timber.log.Timber

class NoteRepository(private val noteDao: NoteDao) {

    companion object {
        // The last localId handed out, so that ids stay distinct within one millisecond.
        private val lastLocalId = AtomicLong()
    }

    suspend fun getAllLocal(): List<NoteLocal> = withContext(Dispatchers.IO) {
        noteDao.getAllLocal()
    }

    suspend fun deleteAllLocal() {
        Timber.i("deleteAllLocal...")
        noteDao.deleteAllLocal()
    }

    suspend fun insertLocal(goalId: Int, therapistId: Int, noteId: Int?, content: String): Unit =
        withContext(Dispatchers.IO) {
            // The constructor order is localId, noteId, goalId, therapistId, which differs from
            // this method's parameters. The current time in milliseconds becomes localId; a second
            // insert in the same millisecond takes the next id.
            val localId = lastLocalId.updateAndGet { maxOf(System.currentTimeMillis(), it + 1) }
            val local = NoteLocal(localId, noteId, goalId, therapistId, content)
            noteDao.insertLocal(local)
        }

    // Rows are written through insertLocal, which replaces the entry with the same localId
    suspend fun updateLocal(
        localId: Long,
        goalId: Int,
        therapistId: Int,
        noteId: Int?,
        content: String
    ): Unit =
        withContext(Dispatchers.IO) {
            // The caller's localId is reused so that the existing row is targeted.
            val local = NoteLocal(localId, noteId, goalId, therapistId, content)
            noteDao.insertLocal(local)
        }
}
