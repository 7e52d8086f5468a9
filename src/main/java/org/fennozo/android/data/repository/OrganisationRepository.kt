/*
 * Fetches the organisation list from the app API on the IO dispatcher and hands it to the DAO's
 * setAll. The DAO's getAll result is exposed to observers as LiveData.
 */
package org.fennozo.android.data.repository

import androidx.lifecycle.LiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.fennozo.android.data.api.AppApiClient
import org.fennozo.android.data.local.dao.OrganisationDao
import org.fennozo.android.data.model.Organisation
import timber.log.Timber

class OrganisationRepository(private val organisationDao: OrganisationDao) {

    val allOrganisations: LiveData<List<Organisation>> = organisationDao.getAll()

    suspend fun refreshData() {
        Timber.i("OrganisationRepository...")
        // Any exception from the request or the write is logged and swallowed, so the caller gets
        // no error and setAll is skipped.
        withContext(Dispatchers.IO) {
            try {
                val list = AppApiClient.retrofit.getOrganisations()
                Timber.i(list.toString())
                organisationDao.setAll(list)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

}
