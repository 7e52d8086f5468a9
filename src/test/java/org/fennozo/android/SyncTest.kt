/*
 * Drives the toolbar sync after sign-in and its first sync, and checks what each outcome leaves
 * behind. The outcomes are success, an expired token, another post error, a plan that fails part
 * way, and the WiFi-only preference. Each test follows the result through the latest toast, the
 * view model's isSyncing, or Room queries run off the main thread. Markings go through markAbsent,
 * so the sync has local rows to post.
 */
package org.fennozo.android

import org.fennozo.android.data.api.TenantApiClient
import org.fennozo.android.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SyncTest : AppTest() {

    /**
     * Sign-in syncs once by itself. Waiting for that toast and then resetting ShadowToast keeps it
     * from satisfying a later toast wait.
     */
    private fun signedInAndSynced(): MainActivity = signIn().also {
        waitFor("the sign-in sync") { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Sync successful" } }
        ShadowToast.reset()
    }

    /**
     * This waits until the latest toast matches the text exactly; any other toast keeps it
     * waiting.
     */
    private fun toast(text: String) = waitFor(text) { ShadowToast.getTextOfLatestToast()?.takeIf { it == text } }

    @Test
    fun toolbarSyncPostsLocalDataAndReplacesTheTablesWithThePlan() {
        val main = signedInAndSynced()
        // This leaves five local assessment rows for the sync to post.
        markAbsent(main, "Amy Baker")
        shadowOf(main).clickMenuItem(R.id.action_sync)
        toast("Sync successful")
        val (local, server) = offMain {
            // Both queries run in one offMain call, so they read the state left by the same sync.
            database().assessmentDao().getAllLocal() to database().assessmentDao().getAllForTherapistAndChild(null, 1, 1)
        }
        // No local rows remain, so they were posted and then cleared.
        assertEquals(0, local.size)
        // Amy's five steps came back from the server, absent; step 1 keeps its grades.
        assertEquals(listOf(1, 1, 1, 1, 1), server.map { it.childAbsent })
        assertEquals(2, server.single { it.stepId == 1 }.pCount)
    }

    @Test
    fun expiredTokenOnAPostStopsTheSyncAndSignsOut() {
        val main = signedInAndSynced()
        markAbsent(main, "Amy Baker")
        // The stub server did not issue this token, so the post is rejected as if the session had
        // expired.
        TenantApiClient.AUTH_TOKEN = "expired"
        shadowOf(main).clickMenuItem(R.id.action_sync)
        toast("Your login session has expired. Please sign in again.")
        // The sign-out shows as LoginActivity being started.
        val next = waitFor("sign-in") { shadowOf(main).nextStartedActivity }
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        // Nothing after the failed post ran: the local rows wait for the next sign-in.
        assertEquals(5, offMain { database().assessmentDao().getAllLocal() }.size)
    }

    @Test
    fun otherPostErrorKeepsLocalDataAndSkipsThePlan() {
        val main = signedInAndSynced()
        markAbsent(main, "Amy Baker")
        // The stub server does not serve this path, so the post fails with an error other than an
        // expired session.
        TenantApiClient.baseUrl = "http://localhost:8765/api/99/"
        shadowOf(main).clickMenuItem(R.id.action_sync)
        toast("There was an error syncing. Please try again.")
        assertEquals(5, offMain { database().assessmentDao().getAllLocal() }.size)
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun planThatFailsPartWayLeavesEveryTableAsItWas() {
        val main = signedInAndSynced()
        // The children are written first; a topic without a title fails a later write.
        restartStubServer { it.replace("\"Baker\"", "\"Becker\"").replace("\"Conversation\"", "null") }
        shadowOf(main).clickMenuItem(R.id.action_sync)
        // This outcome has no toast, so the wait ends when isSyncing turns false.
        waitFor("the sync to end") { viewModel(main).isSyncing.value?.takeIf { !it } }
        // Baker still stands, so the child write was rolled back along with the rest.
        assertEquals(listOf("Baker", "Carter"), offMain { database().childDao().getAllByIdsLastNameAsc(listOf(1, 2)) }.map { it.lastName })
    }

    @Test
    fun wifiOnlySettingRefusesWithoutWifiUntilItIsTurnedOff() {
        val main = signedInAndSynced()
        setWifi(false)
        shadowOf(main).clickMenuItem(R.id.action_sync)
        // The refusal toast is already there without running the looper, because the check happens
        // on the click.
        assertEquals("WiFi is not connected. Syncing pref can be changed in Settings.", ShadowToast.getTextOfLatestToast())
        idle()
        // Even after the looper runs, no success toast has replaced the refusal.
        assertTrue(ShadowToast.getTextOfLatestToast() != "Sync successful")

        // commit writes at once, so the setting is in place before the next click.
        prefs().edit().putBoolean(context.getString(R.string.pref_is_wifi_only), false).commit()
        // The activity passes through onPause and onResume after the setting changes, before the
        // next sync.
        mainController!!.pause().resume()
        shadowOf(main).clickMenuItem(R.id.action_sync)
        toast("Sync successful")
    }
}
