/*
 * Runs sign-in. It first checks that both fields are filled. It then points TenantApiClient at the
 * organisation's API URL from shared preferences and sends the credentials through LoginRepository
 * on the IO dispatcher. On failure the form is re-enabled with an error on the password field. On
 * success onSignedIn stores the user in preferences, switches to the organisation's database and
 * saves the user there, gives both API clients the token, and replaces this screen with
 * MainActivity.
 */
package org.fennozo.android.ui.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.fennozo.android.MainActivity
import org.fennozo.android.R
import org.fennozo.android.data.Resource
import org.fennozo.android.data.api.AppApiClient
import org.fennozo.android.data.api.TenantApiClient
import org.fennozo.android.data.local.TenantDatabase
import org.fennozo.android.data.model.User
import org.fennozo.android.data.repository.LoginRepository
import org.fennozo.android.data.repository.UserRepository
import timber.log.Timber

/**
 * Signs the user in to the selected organisation's API, stores the user and opens MainActivity.
 */
class LoginActivity : AppCompatActivity() {

    private val loginRepository = LoginRepository()
    private lateinit var username: EditText
    private lateinit var password: EditText
    private lateinit var login: Button
    private lateinit var loading: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        username = findViewById(R.id.username)
        password = findViewById(R.id.password)
        login = findViewById(R.id.login)
        loading = findViewById(R.id.loading)
        login.setOnClickListener { attemptLogin() }
    }

    private fun attemptLogin() {
        // Only the username is trimmed; the password is sent exactly as typed, surrounding spaces
        // included.
        val name = username.text.toString().trim()
        val secret = password.text.toString()
        // Refused on the field, before any request is made.
        if (name.isEmpty()) {
            username.error = getString(R.string.error_field_required)
            return
        }
        if (secret.isEmpty()) {
            password.error = getString(R.string.error_field_required)
            return
        }

        val prefs = getSharedPreferences(getString(R.string.shared_pref_file_key), Context.MODE_PRIVATE)
        // The base URL is set before the request because the tenant client builds its service from
        // it. With no stored organisation URL, the default resource is used.
        TenantApiClient.baseUrl = prefs.getString(getString(R.string.shared_pref_org_api_url), null)
            ?: getString(R.string.default_org_api_url)
        loading.visibility = View.VISIBLE
        // The button stays disabled until the request settles, so repeated taps cannot start a
        // second login.
        login.isEnabled = false

        // lifecycleScope cancels this coroutine if the activity is destroyed during the request;
        // in that case neither branch below runs.
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) { loginRepository.makeLoginRequest(name, secret) }
            val response = result.data
            val token = response?.authToken
            val user = response?.user
            // Any one of these counts as failure: an ERROR resource, a success flag that is false
            // or null, or a missing token or user.
            if (result.status != Resource.Status.SUCCESS || response?.success != true || token == null || user == null) {
                Timber.e("Login failed: %s", result.message)
                loading.visibility = View.GONE
                login.isEnabled = true
                password.error = getString(R.string.login_failed)
                return@launch
            }
            onSignedIn(token, user)
        }
    }

    /**
     * Called on the main thread from the launch above; it moves to IO only for the database work.
     */
    private suspend fun onSignedIn(token: String, user: User) {
        val prefs = getSharedPreferences(getString(R.string.shared_pref_file_key), Context.MODE_PRIVATE)
        with(prefs.edit()) {
            putString(getString(R.string.shared_pref_auth_token), token)
            putInt(getString(R.string.shared_pref_user_id), user.id)
            putString(getString(R.string.shared_pref_first_name), user.firstName)
            putString(getString(R.string.shared_pref_last_name), user.lastName)
            putString(getString(R.string.shared_pref_image_url), user.imageUrl)
            putBoolean(getString(R.string.shared_pref_user_is_parapro),
                user.roles?.contains(PARA_PRO_ROLE) == true)
            // commit writes synchronously, so the token and user id are stored before MainActivity
            // starts.
            commit()
        }

        // Each organisation has its own database; MainActivity's view model opens the current one.
        val orgName = prefs.getString(getString(R.string.shared_pref_org_name), null)
            ?: getString(R.string.default_org_name)
        // The header image request sends the user's own token.
        user.authToken = token
        // switchDatabase runs before getDatabase, so the user row goes into the database opened
        // for orgName.
        withContext(Dispatchers.IO) {
            TenantDatabase.switchDatabase(applicationContext, orgName)
            val db = TenantDatabase.getDatabase(applicationContext, lifecycleScope)
            UserRepository(db.loggedInUserDao(), db.sessionDao()).insertLoggedInUser(user)
        }
        TenantApiClient.AUTH_TOKEN = token
        // Both clients get the same token; AppApiClient's copy is the one the child image requests
        // send.
        AppApiClient.AUTH_TOKEN = token

        val welcome = LoggedInUserView(displayName = "${user.firstName} ${user.lastName}")
        Toast.makeText(applicationContext, getString(R.string.welcome, welcome.displayName), Toast.LENGTH_LONG).show()
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing this activity keeps back from MainActivity from returning to the sign-in form.
        finish()
    }

    companion object {
        /** The role that marks a para-professional, who sees key children only. */
        const val PARA_PRO_ROLE = "parapro"
    }
}
