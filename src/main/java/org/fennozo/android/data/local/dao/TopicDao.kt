/*
 * Room access to topics: lookups by category id or by a list of ids, and setAll, which swaps the
 * whole table contents within one transaction.
 */
package org.fennozo.android.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import org.fennozo.android.data.model.Topic

@Dao
interface TopicDao {

    @Query("SELECT * FROM topics WHERE topicCategoryId = :topicCategoryId")
    fun getAllByTopicCategoryId(topicCategoryId: Int): List<Topic>

    @Query("SELECT * FROM topics WHERE id IN (:ids)")
    fun getAllByIds(ids: List<Int>): List<Topic>

    @Transaction
    @Insert
    suspend fun insertAll(topics: List<Topic>)

    @Transaction
    @Query("DELETE FROM topics")
    suspend fun deleteAll()

    @Transaction
    suspend fun setAll(topics: List<Topic>){
        // The nested @Transaction calls join this transaction, so if the insert aborts (for
        // example on a duplicate id), the delete is undone as well.
        deleteAll()
        insertAll(topics)
    }
}
