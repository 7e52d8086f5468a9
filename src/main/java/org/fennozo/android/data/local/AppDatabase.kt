package org.fennozo.android.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import kotlinx.coroutines.CoroutineScope
import org.fennozo.android.data.local.dao.OrganisationDao
import org.fennozo.android.data.model.ChildrenTherapist
import org.fennozo.android.data.model.NetworkChild
import org.fennozo.android.data.model.Organisation
import timber.log.Timber

/**
 * Only version 1 with no migrations registered, so any change to these entities needs a new
 * version and a migration.
 */
@Database(
    entities = [
        NetworkChild::class, ChildrenTherapist::class, Organisation::class
    ],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    companion object {
        init {
            Timber.i("init...")
        }

        @Volatile // value of a volatile variable will never be cached, and all writes and reads will be done to and from the main memory.
        private var INSTANCE: AppDatabase? = null

        /**
         * The first call decides the instance; later calls ignore context, and scope is never
         * used.
         */
        fun getDatabase(context: Context, scope: CoroutineScope): AppDatabase {
            // if the INSTANCE is not null, return it,
            // if it is, create the database.
            // This pattern ensures that only one instance of database is created at
            // the same time - a singleton.
            return INSTANCE ?: synchronized(this) {
                // Checked again under the lock: another thread may have built it meanwhile.
                INSTANCE?.let { return it }
                // The application context keeps the singleton from holding on to an Activity.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "asdc_app_database_default"
                )
                    .build()

                INSTANCE = instance

                // return instance
                instance
            }
        }
    }

    abstract fun organisationDao(): OrganisationDao
}
