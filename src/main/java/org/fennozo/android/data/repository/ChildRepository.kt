/*
 * Wraps ChildDao: allChildren is taken once at construction from getAllNestedByLastNameAsc as
 * LiveData, and insert forwards a network child to the same DAO.
 */
package org.fennozo.android.data.repository

import androidx.lifecycle.LiveData

import org.fennozo.android.data.local.dao.ChildDao
import org.fennozo.android.data.model.NetworkChild
import org.fennozo.android.data.model.relation.ChildWithAll

class ChildRepository(private val childDao: ChildDao) {

    val allChildren : LiveData<List<ChildWithAll>> = childDao.getAllNestedByLastNameAsc()

    suspend fun insert(child: NetworkChild) {
        childDao.insert(child)
    }
}
