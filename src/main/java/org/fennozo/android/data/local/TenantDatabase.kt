/*
 * Keeps one Room database of tenant data for the whole process, cached in a volatile field that is
 * only written while holding the companion's lock. getDatabase builds the default file on first
 * use and then keeps returning whatever instance is current. switchDatabase closes the current
 * instance and opens a file named after the MD5 hex of the tenant name, so each tenant gets its
 * own file. Both builders register the same 1-to-2 migration. The DAO accessors belong to the
 * instance they are called on, so DAOs must be fetched again after a switch.
 */
package org.fennozo.android.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import org.fennozo.android.data.local.dao.AssessmentDao
import org.fennozo.android.data.local.dao.ChildDao
import org.fennozo.android.data.local.dao.ChildrenTherapistDao
import org.fennozo.android.data.local.dao.GoalDao
import org.fennozo.android.data.local.dao.LoggedInUserDao
import org.fennozo.android.data.local.dao.NoteDao
import org.fennozo.android.data.local.dao.ObjectiveDao
import org.fennozo.android.data.local.dao.SessionDao
import org.fennozo.android.data.local.dao.SkillDao
import org.fennozo.android.data.local.dao.StepDao
import org.fennozo.android.data.local.dao.TopicCategoryDao
import org.fennozo.android.data.local.dao.TopicDao
import org.fennozo.android.data.model.Assessment
import org.fennozo.android.data.model.AssessmentLocal
import org.fennozo.android.data.model.ChildrenTherapist
import org.fennozo.android.data.model.Goal
import org.fennozo.android.data.model.NetworkChild
import org.fennozo.android.data.model.Note
import org.fennozo.android.data.model.NoteLocal
import org.fennozo.android.data.model.Objective
import org.fennozo.android.data.model.Session
import org.fennozo.android.data.model.SessionLocal
import org.fennozo.android.data.model.Skill
import org.fennozo.android.data.model.Step
import org.fennozo.android.data.model.Topic
import org.fennozo.android.data.model.TopicCategory
import org.fennozo.android.data.model.User
import org.fennozo.android.data.util.Converters
import timber.log.Timber

/**
 * This must match the highest target of the registered migrations, because Room upgrades a
 * version-1 file through MIGRATION_1_2 when it opens it.
 */
const val DATABASE_VERSION = 2
@Database(
    entities = [
        NetworkChild::class,
        User::class,
        Topic::class,
        TopicCategory::class,
        Objective::class,
        Goal::class,
        Step::class,
        Assessment::class,
        Skill::class,
        Note::class,
        Session::class,
        NoteLocal::class,
        ChildrenTherapist::class,
        AssessmentLocal::class,
        SessionLocal::class
    ],
    version = DATABASE_VERSION,
    exportSchema = true
)
@TypeConverters(Converters::class)
abstract class TenantDatabase : RoomDatabase() {
    companion object {
        init {
            Timber.i("init...")
        }

        /**
         * This is written only inside synchronized(this) and read without the lock on
         * getDatabase's fast path.
         */
        @Volatile // value of a volatile variable will never be cached, and all writes and reads will be done to and from the main memory.
        private var INSTANCE: TenantDatabase? = null

        /**
         * This runs once, when a version-1 file is opened. The tables and columns it creates must
         * match the current entities exactly, or Room's schema check fails at open.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Create the new table
                Timber.i("Running migration... 1 to 2")
                // id is a nullable INTEGER PRIMARY KEY, so SQLite gives the row a rowid when none
                // is supplied. session_id, ended_at and deleted_at start as NULL.
                database.execSQL("CREATE TABLE `local_sessions` (`id` INTEGER, `session_id` INTEGER DEFAULT NULL, `user_id` INTEGER NOT NULL, `key` TEXT NOT NULL, `started_at` INTEGER NOT NULL, `ended_at` INTEGER DEFAULT NULL, `deleted_at` INTEGER DEFAULT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                // Rows that already exist get session_key NULL, so the DAO queries that compare
                // session_key with = never match them.
                database.execSQL("ALTER TABLE `assessments` ADD COLUMN `session_key` TEXT DEFAULT NULL")
                database.execSQL("ALTER TABLE `local_assessments` ADD COLUMN `session_key` TEXT DEFAULT NULL")
            }
        }

        /**
         * If switchDatabase has already set INSTANCE, this returns that tenant's database rather
         * than the default one.
         */
        fun getDatabase(context: Context, scope: CoroutineScope): TenantDatabase {
            // if the INSTANCE is not null, return it,
            // if it is, create the database.
            // This pattern ensures that only one instance of database is created at
            // the same time - a singleton.
            return INSTANCE ?: synchronized(this) {
                // Checked again under the lock: another thread, switchDatabase too, may have set it
                // meanwhile.
                INSTANCE?.let { return it }
                // The default file name is used only while no instance exists yet.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    TenantDatabase::class.java,
                    "asdc_tenant_database_default"
                )
                    .addMigrations(MIGRATION_1_2)
                    .build()

                // The field is assigned only after build() has returned, so the lock-free read
                // sees either null or a finished instance.
                INSTANCE = instance

                // return instance
                instance
            }
        }

        /**
         * Closes the open instance, if any, and opens the database that belongs to the
         * given tenant / organisation name.
         */
        fun switchDatabase(context: Context, name: String) {
            Timber.i("switchDatabase: $name")
            // This is the same lock getDatabase uses, so a lazy build and a switch cannot
            // interleave.
            synchronized(this) {
                // An instance that is null or already closed is simply replaced without closing it
                // again.
                if (INSTANCE?.isOpen == true) {
                    Timber.i("INSTANCE isOpen.. closing...")
                    INSTANCE?.close()
                }

                // The MD5 hex is always 32 lowercase characters, so any tenant name, even one with
                // spaces or slashes, gives a valid file name. Switching to the same name twice
                // reopens the same file.
                INSTANCE = Room.databaseBuilder(
                    context.applicationContext,
                    TenantDatabase::class.java,
                    "asdc_tenant_database_${name.toMD5()}"
                )
                    .addMigrations(MIGRATION_1_2)
                    .build()

            }
        }

        /**
         * Hashes the string's UTF-8 bytes, Kotlin's default for toByteArray, and returns the
         * 16-byte digest as hex.
         */
        fun String.toMD5(): String {
            val md = MessageDigest.getInstance("MD5")
            return md.digest(toByteArray()).toHex()
        }

        /**
         * Each byte becomes exactly two lowercase hex digits and keeps its leading zero. A
         * negative byte prints unsigned: -1 gives ff and 10 gives 0a.
         */
        fun ByteArray.toHex(): String {
            return joinToString(separator = "") { "%02x".format(it) }
        }
    }

    // DAO's
    abstract fun loggedInUserDao(): LoggedInUserDao
    /**
     * Each accessor returns a DAO bound to this instance, not to whichever INSTANCE the companion
     * holds later.
     */
    abstract fun childDao(): ChildDao
    abstract fun childrenTherapistDao(): ChildrenTherapistDao
    abstract fun topicDao(): TopicDao
    abstract fun topicCategoryDao(): TopicCategoryDao
    abstract fun objectiveDao(): ObjectiveDao
    abstract fun goalDao(): GoalDao
    abstract fun stepDao(): StepDao
    abstract fun assessmentDao(): AssessmentDao
    abstract fun skillDao(): SkillDao
    abstract fun noteDao(): NoteDao
    abstract fun sessionDao(): SessionDao
}
