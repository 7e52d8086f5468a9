/*
 * Hosts a settings screen where the user picks the organisation the app works with. The fragment
 * first offers the organisation last saved in shared preferences as the only list choice. It then
 * replaces the choices with each non-empty organisation list emitted by SettingsViewModel. Picking
 * an entry writes that organisation's fields to the same preferences file with a blocking commit,
 * then restarts the app at the login screen in a fresh task.
 */
package org.fennozo.android

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import org.fennozo.android.data.model.Organisation
import org.fennozo.android.ui.login.LoginActivity
import timber.log.Timber

class SettingsActivity : AppCompatActivity() {

    /**
     * replace leaves a single SettingsFragment in the settings container; after recreation a new
     * one is swapped in.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.i("onCreate...")

        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.settings, SettingsFragment())
            .commit()
        // Show the Up button in the action bar.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * The viewModel field must be set in onCreatePreferences before onCreateView runs
     * setupObservers, because setupObservers reads the lateinit field.
     */
    class SettingsFragment : PreferenceFragmentCompat() {
        private lateinit var viewModel: SettingsViewModel
        /**
         * Stays null until the first non-empty list is observed; the change listener checks it
         * before resolving a chosen id.
         */
        private var mOrganisations: List<Organisation>? = null
        /**
         * Loaded from shared preferences in onCreatePreferences and used to seed the list before
         * network data arrives.
         */
        private var selectedOrg: Organisation? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            Timber.i("onCreate...")

            super.onCreate(savedInstanceState)

            // super.onCreate runs onCreatePreferences, which inflates the preference hierarchy, so
            // the list can only be found after that call.
            var orgListPref: ListPreference? = findPreference("pref_selected_organisation_id")
            orgListPref?.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { preference, newValue ->
                    Timber.i("Organisation Preference changed to: %s", newValue)
                    // If no list has been observed yet, this only logs and still accepts the new
                    // value, with nothing stored and no logout.
                    mOrganisations?.let { organisations ->
                        val selectedOrg = organisations.firstOrNull { it.id.toString() == newValue }
                        Timber.i("selectedOrg: %s", selectedOrg)
                        selectedOrg?.let {
                            // The organisation is written with a blocking commit before the
                            // restart, so its fields are on disk before LoginActivity starts.
                            storeSelectedOrg(selectedOrg)

                            /**
                             * Signal the user to log in again
                             */
                            forceLogOut()
                            return@OnPreferenceChangeListener true
                        } ?: run {
                            Timber.e("selectedOrg is null?")
                        }
                    } ?: run {
                        Timber.e("mOrganisations is null?")
                    }
                    // Returning true lets the preference keep the new value even when no
                    // organisation matched it.
                    true
                }
        }

        private fun forceLogOut() {
            Timber.i("forceLogOut...")

            // close activities - just redirect to activity_login
            val intent = Intent(activity, LoginActivity::class.java).apply {
                // NEW_TASK together with CLEAR_TASK finishes every activity in the current task,
                // including this settings screen, so LoginActivity becomes the task's root.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            startActivity(intent)
        }

        /**
         * Every field is stored as a string under a key taken from a string resource. If the
         * fragment has no activity, nothing is written.
         */
        private fun storeSelectedOrg(organisation: Organisation) {
            Timber.i("storeSelectedOrg...")

            val prefs = activity?.getSharedPreferences(
                getString(R.string.shared_pref_file_key),
                Context.MODE_PRIVATE
            )

            if (prefs != null) {
                with(prefs.edit()) {
                    putString(
                        getString(R.string.shared_pref_org_id),
                        organisation.id.toString()
                    )
                    putString(getString(R.string.shared_pref_org_name), organisation.name)
                    putString(
                        getString(R.string.shared_pref_org_domain),
                        organisation.externalDomain
                    )
                    putString(getString(R.string.shared_pref_org_url), organisation.url)
                    putString(getString(R.string.shared_pref_org_api_url), organisation.apiUrl)
                    Timber.i("committing...")

                    // NB Calls are synchronous - we block waiting for the result.
                    commit()
                }
            }
        }

        /**
         * Reads the same keys that storeSelectedOrg writes and falls back to defaults from string
         * resources, so it yields an organisation even before any choice has been saved. It
         * returns null only when there is no activity.
         */
        private fun loadSelectedOrg(): Organisation? {
            Timber.i("loadSelectedOrg...")

            val prefs = activity?.getSharedPreferences(
                getString(R.string.shared_pref_file_key),
                Context.MODE_PRIVATE
            )

            if (prefs != null) {
                with(prefs) {
                    val orgName = getString(
                        getString(R.string.shared_pref_org_name),
                        getString(R.string.default_org_name)
                    )
                    val orgIdStr = getString(
                        getString(R.string.shared_pref_org_id),
                        getString(R.string.default_org_id)
                    )
                    val orgUrl = getString(
                        getString(R.string.shared_pref_org_url),
                        getString(R.string.default_org_url)
                    )
                    val orgApiUrl = getString(
                        getString(R.string.shared_pref_org_api_url),
                        getString(R.string.default_org_api_url)
                    )
                    val orgExternalDomain = getString(
                        getString(R.string.shared_pref_org_domain),
                        getString(R.string.default_org_domain)
                    )

                    // The stored id is parsed back to an Int, so a stored "12" gives id 12; a
                    // value that is not an integer throws. Fields that are not persisted are
                    // filled with -1 or null.
                    return Organisation(
                        orgIdStr!!.toInt(),
                        -1,
                        orgName,
                        null,
                        orgUrl,
                        orgExternalDomain,
                        orgApiUrl,
                        null, null, null
                    )
                }
            }

            return null
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            // This runs before super.onCreateView, which is safe because viewModel was already
            // assigned during onCreate.
            setupObservers()
            return super.onCreateView(inflater, container, savedInstanceState)
        }

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            Timber.i("onCreatePreferences...")
            // The file name is set before the XML is inflated, so the list preference reads and
            // writes the same file that storeSelectedOrg uses.
            preferenceManager.sharedPreferencesName =
                getString(R.string.shared_pref_file_key)

            selectedOrg = loadSelectedOrg()

            setPreferencesFromResource(R.xml.root_preferences, rootKey)

            viewModel = ViewModelProviders.of(this).get(SettingsViewModel::class.java)

            selectedOrg?.let {
                Timber.i("selectedOrg != null... %s", it.toString())

                // The list starts with a single entry and value, the saved organisation, until the
                // observer fills in the full list.
                val orgListPef = findPreference<ListPreference>("pref_selected_organisation_id")
                orgListPef?.let { listPref -> listPref.entries = arrayOf(it.name) }
                orgListPef?.let { listPref -> listPref.entryValues = arrayOf(it.id.toString()) }
            } ?: run {
                Timber.e("selectedOrg is null?")
            }
        }

        private fun setupObservers() {
            Timber.i("setupObservers...")

            val orgListPref = findPreference<ListPreference>("pref_selected_organisation_id")

            // Each non-empty emission replaces the entries and keeps mOrganisations in step with
            // them. An empty list is ignored, so the previous entries stay.
            viewModel.allOrgs.observe(viewLifecycleOwner, Observer { organisations ->
                Timber.i("Organisations update observed!..." + organisations)
                if (organisations.isNotEmpty()) {
                    Timber.i("updating mOrganisations...")

                    mOrganisations = organisations

                    // The !! throws if any organisation has a null name.
                    var orgNames = organisations.map { it.name!! }
                    var orgIds: MutableList<String> = mutableListOf()
                    // Ids are added in the same order as the names, so entries[i] is the label for
                    // entryValues[i].
                    organisations.map { orgIds.add(it.id.toString()) }

                    Timber.i("setting orgListPref entries/values...")
                    orgListPref?.entries = orgNames.toTypedArray()
                    orgListPref?.entryValues = orgIds.toTypedArray()

                    selectedOrg?.let {
                        Timber.i("selectedOrg != null... %s", it)
                    }
                }
            })
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The action bar Up button behaves like Back and returns to the previous screen.
            android.R.id.home -> {
                Timber.i("onOptionsItemSelected")
                onBackPressed()
                true
            }
            else -> {
                // Handle other action bar items...
                super.onOptionsItemSelected(item)
            }
        }
    }
}
