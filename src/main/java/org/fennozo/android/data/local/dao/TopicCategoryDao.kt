/*
 * Room access to topic_categories: lookup by a list of ids, and setAll, which replaces the whole
 * table within one transaction.
 */
package org.fennozo.android.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import org.fennozo.android.data.model.TopicCategory

@Dao
interface TopicCategoryDao {
    @Query("SELECT * FROM topic_categories WHERE id IN (:ids)")
    fun getAllByIds(ids: List<Int>): List<TopicCategory>

    @Insert
    suspend fun insertAll(topicCategories: List<TopicCategory>)

    @Query("DELETE FROM topic_categories")
    suspend fun deleteAll()

    @Transaction
    suspend fun setAll(topicCategories: List<TopicCategory>) {
        // Delete runs first, so an empty list clears the table, and a failed insert rolls the
        // delete back.
        deleteAll()
        insertAll(topicCategories)
    }
}
