/*
 * Checks sign-out and organisation switching through the real UI under Robolectric. The AppTest
 * helpers sign in, mark a child absent, wait on conditions, and read the database and preferences
 * off the main thread. The three sign-out tests share signOut, which taps the drawer's logout item
 * and waits for the next started activity. They differ in whether local rows get posted before
 * sign-out. The last test picks a second organisation in settings and signs in there.
 */
package org.fennozo.android

import android.content.Intent
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import com.google.android.material.navigation.NavigationView
import org.fennozo.android.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Sign-out and the organisation setting. */
@RunWith(RobolectricTestRunner::class)
class AccountTest : AppTest() {

    private fun signOut(main: MainActivity): Intent {
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_logout, 0)
        // Waits for an intent to appear, since sign-out starts the next activity only after its
        // asynchronous work.
        return waitFor("sign-in") { shadowOf(main).nextStartedActivity }
    }

    @Test
    fun signOutSyncsFirstAndClearsTheUser() {
        val main = signIn()
        // Marking Amy absent writes local assessment rows (five, as the no-sync test shows), which
        // gives the sign-out something to post.
        markAbsent(main, "Amy Baker")
        val next = signOut(main)
        assertEquals(true, ShadowToast.showedToast("Signing out..."))
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        // No local rows remain, so they were all posted.
        assertEquals(0, offMain { database().assessmentDao().getAllLocal() }.size)
        // Posted, but no plan was fetched: the server's rows are still those of the sign-in sync.
        assertEquals(listOf(1), offMain { database().assessmentDao().getAllForTherapistAndChild(null, 1, 1) }.map { it.stepId })
        assertNull(prefs().getString(context.getString(R.string.shared_pref_auth_token), null))
        // The default passed here is 0, so getting -1 means the user id was overwritten with -1
        // rather than just removed.
        assertEquals(-1, prefs().getInt(context.getString(R.string.shared_pref_user_id), 0))
    }

    @Test
    fun signOutWithoutSyncLeavesLocalDataForLater() {
        val main = signIn()
        markAbsent(main, "Amy Baker")
        prefs().edit().putBoolean(context.getString(R.string.pref_sync_on_sign_in_out), false).commit()
        // The pause and resume give MainActivity a chance to read the changed preference before
        // signing out.
        mainController!!.pause().resume()
        assertEquals(LoginActivity::class.java.name, signOut(main).component?.className)
        // All five rows from marking Amy absent are still local and unposted.
        assertEquals(5, offMain { database().assessmentDao().getAllLocal() }.size)
    }

    @Test
    fun signOutThatCannotSyncStillSignsOutAndKeepsLocalData() {
        val main = signIn()
        markAbsent(main, "Amy Baker")
        // The test waits for the sign-in sync first, so turning Wi-Fi off affects only the
        // sign-out.
        waitFor("the sign-in sync") { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Sync successful" } }
        setWifi(false)
        // Without a connection the sync cannot run, yet sign-out still completes and clears the
        // token.
        assertEquals(LoginActivity::class.java.name, signOut(main).component?.className)
        assertNull(prefs().getString(context.getString(R.string.shared_pref_auth_token), null))
        assertEquals(5, offMain { database().assessmentDao().getAllLocal() }.size)
    }

    @Test
    fun choosingAnOrganisationStoresItAndForcesSignInThere() {
        val main = signIn()
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_settings, 0)
        val settingsIntent = shadowOf(main).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, settingsIntent.component?.className)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, settingsIntent).setup().get()
        val fragment = settings.supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat
        val orgs = fragment.findPreference<ListPreference>("pref_selected_organisation_id")!!
        // The entries come from the organisation directory and load asynchronously, so the test
        // waits until both are present.
        waitFor("the directory's organisations") { orgs.entries?.takeIf { it.size == 2 } }
        assertEquals(listOf("Fennozo Demo School", "Fennozo North Campus"), orgs.entries.map { it.toString() })

        // Calls the change listener directly, as choosing the entry with value 2 would.
        orgs.callChangeListener("2")
        assertEquals("Fennozo North Campus", prefs().getString(context.getString(R.string.shared_pref_org_name), null))
        // This is the URL that LoginActivity later reads into TenantApiClient.baseUrl.
        assertEquals("http://localhost:8765/api/2/", prefs().getString(context.getString(R.string.shared_pref_org_api_url), null))
        val next = shadowOf(settings).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        // The new-task and clear-task flags drop the existing task, so the new sign-in starts with
        // no MainActivity or settings screen behind it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)

        // The new organisation's users can sign in; its sync shows its (empty) roster.
        signIn("nora", "nora-pass")
        waitFor("the sync") { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Sync successful" } }
    }
}
