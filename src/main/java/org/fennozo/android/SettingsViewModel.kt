/*
 * Gives the settings screen a LiveData list of organisations taken from an OrganisationRepository
 * built on the app database's organisation DAO. Observers see whatever that LiveData emits.
 * Construction also starts a coroutine that asks the repository to refresh its data.
 */
package org.fennozo.android

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import org.fennozo.android.data.local.AppDatabase
import org.fennozo.android.data.model.Organisation
import org.fennozo.android.data.repository.OrganisationRepository
import timber.log.Timber

/**
 * Provides the list of organisations for the settings screen.
 */
class SettingsViewModel(application: Application) : AndroidViewModel(application) {

    private val orgRepo: OrganisationRepository
    val allOrgs: LiveData<List<Organisation>>

    init {
        Timber.i("init...")

        // The database receives viewModelScope, so coroutine work it launches in that scope is
        // cancelled when this ViewModel is cleared.
        val orgDao = AppDatabase.getDatabase(application, viewModelScope).organisationDao()
        orgRepo = OrganisationRepository(orgDao)
        allOrgs = orgRepo.allOrganisations
        // This is called last, after allOrgs is assigned. launch returns at once, so init does not
        // wait for the refresh.
        refreshDataFromNetwork()
    }

    /**
     * Refreshes the organisation data via the repository.
     */
    private fun refreshDataFromNetwork() = viewModelScope.launch {
        Timber.i("refreshDataFromNetwork...")
        // This runs in viewModelScope and is cancelled if the ViewModel is cleared before it
        // finishes.
        orgRepo.refreshData()
    }
}
