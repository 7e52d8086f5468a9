/*
 * Keeps the signed-in user as a one-row users table that setLoggedInUser swaps atomically and
 * getUser or getLiveUser read.
 */
package org.fennozo.android.data.local.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import org.fennozo.android.data.model.User

@Dao
interface LoggedInUserDao {
    /**
     * Room re-runs this query and updates observers whenever the users table changes.
     */
    @Query("SELECT * FROM users LIMIT 1")
    fun getLiveUser(): LiveData<User>

    @Query("SELECT * FROM users LIMIT 1")
    fun getUser(): User

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(users: Array<User>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(user: User)

    @Query("DELETE FROM users")
    suspend fun deleteAll()

    @Delete
    suspend fun delete(user: User)

    @Transaction
    suspend fun setLoggedInUser(user: User) {
        // Clearing the table first leaves only this user's row, so LIMIT 1 returns this user.
        deleteAll()
        insert(user)
    }
}
