/*
 * Signs in through LoginActivity against the stub server and checks what the app keeps afterwards.
 * The token must appear in shared preferences, in TenantApiClient and in the stored logged-in
 * user, and the user's name must reach the drawer header. The other two cases are refusals. An
 * empty password is stopped in the form before any request, and a wrong password leaves the login
 * screen open with an error.
 */
package org.fennozo.android

import android.content.Context
import android.view.View
import android.widget.EditText
import com.google.android.material.navigation.NavigationView
import org.fennozo.android.data.api.TenantApiClient
import org.fennozo.android.data.local.TenantDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignInTest : AppTest() {

    @Test
    fun signInStoresTheUserAndOpensMainWithTheDrawerHeader() {
        val main = signIn("tara", "tara-pass")

        val prefs = context.getSharedPreferences(context.getString(R.string.shared_pref_file_key), Context.MODE_PRIVATE)
        val token = prefs.getString(context.getString(R.string.shared_pref_auth_token), null)
        // Only the length is fixed here; the later checks compare against this value as read back.
        assertEquals(32, token?.length)
        // The -1 default makes a missing key fail instead of passing silently.
        assertEquals(1, prefs.getInt(context.getString(R.string.shared_pref_user_id), -1))
        assertEquals("Quinn", prefs.getString(context.getString(R.string.shared_pref_last_name), null))
        // The default is true, so a missing key fails this false check.
        assertFalse(prefs.getBoolean(context.getString(R.string.shared_pref_user_is_parapro), true))
        assertEquals(token, TenantApiClient.AUTH_TOKEN)
        // Room refuses the main thread, so the query runs through offMain.
        val stored = offMain { TenantDatabase.getDatabase(context, kotlinx.coroutines.GlobalScope).loggedInUserDao().getUser() }
        assertEquals(token, stored.authToken)

        // Job 10: the drawer header shows who is signed in.
        val header = main.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        // The header fills in after background work, so the looper runs until the full name shows.
        waitFor("the header name") { texts(header).takeIf { "Tara Quinn" in it } }
        assertTrue("tara" in texts(header))
    }

    @Test
    fun emptyFieldIsRefusedBeforeAnyRequest() {
        val login = startLogin("tara", "")
        // Nothing should arrive, so the looper only runs for a fixed while and is not waiting on a
        // result.
        idle()
        assertEquals(context.getString(R.string.error_field_required),
            login.findViewById<EditText>(R.id.password).error)
        // A null next activity means MainActivity was never started.
        assertNull(shadowOf(login).nextStartedActivity)
        // No request was started: the progress indicator never showed.
        assertEquals(View.GONE, login.findViewById<View>(R.id.loading).visibility)
    }

    @Test
    fun wrongPasswordShowsAnErrorAndStays() {
        val login = startLogin("tara", "wrong")
        // The wait ends once any error is set; the exact text is checked on the next line.
        waitFor("the sign-in error") { login.findViewById<EditText>(R.id.password).error }
        assertEquals(context.getString(R.string.login_failed), login.findViewById<EditText>(R.id.password).error)
        assertNull(shadowOf(login).nextStartedActivity)
        assertFalse(login.isFinishing)
    }
}
