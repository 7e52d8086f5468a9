/*
 * Hosts the signed-in screen. It reads the stored user id and sync preferences, builds a
 * MainViewModel for that id, ties the toolbar and navigation drawer to the navigation controller,
 * and fills the drawer header from the view model's user. Syncs start from three places: first
 * creation, the sync action and sign-out. All of them go through syncData, which is gated by the
 * isSyncing flag copied from the view model and by the WiFi-only preference. Sign-out reaches
 * LoginActivity either at once or later through the isLoggedIn observer, and both paths reset the
 * stored credentials first.
 */
package org.fennozo.android

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController

import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.google.android.material.navigation.NavigationView

import org.fennozo.android.data.model.SessionLocal
import org.fennozo.android.data.model.User
import org.fennozo.android.data.util.Random
import org.fennozo.android.ui.MainViewModel
import org.fennozo.android.ui.login.LoginActivity

import timber.log.Timber

class MainActivity : AppCompatActivity() {
    // @formatter:off
    private var AUTH_TOKEN : String? = null
    /**
     * -1 is both the default read back when no id is stored and the value clearUserData writes.
     * The id is passed to the view model factory and embedded in new session keys.
     */
    private var USER_ID : Int = -1
    /**
     * Both flags default to true here and in loadSharedPref, so with no saved preferences the app
     * syncs only on WiFi and syncs on sign-in and sign-out.
     */
    private var mIsWifiOnly : Boolean = true
    private var mIsSyncOnSignInOut : Boolean = true
    private val HAS_RAN_BEFORE : String = "hasRanBefore"
    /**
     * Local copy of the view model's isSyncing value, set by the observer in setupObservers.
     * syncData reads it synchronously to refuse a second sync, and it stays false until that
     * observer is first called.
     */
    private var isSyncing : Boolean = false
    // @formatter:on

    private lateinit var appBarConfiguration: AppBarConfiguration
    private lateinit var mainViewModel: MainViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the view model is built, because the factory receives the USER_ID read
        // here.
        loadSharedPref()

        // Built before setContentView: the start destination's fragment is created while the
        // layout inflates, and it asks for this activity's view model.
        //set up the viewModel
        mainViewModel = ViewModelProviders.of(this, MainViewModel.Factory(application, USER_ID)).get(MainViewModel::class.java)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.toolbar))
        val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)
        val navView: NavigationView = findViewById(R.id.nav_view)
        val navController = findNavController(R.id.nav_host_fragment)
        // Only the classroom destination is top level, so the toolbar shows the drawer icon there
        // and an Up arrow elsewhere. The fallback listener returns false, so nothing extra happens
        // when the graph cannot go back.
        val classFragIds = setOf(R.id.nav_classroom)
        appBarConfiguration = AppBarConfiguration.Builder(classFragIds)
                .setDrawerLayout(drawerLayout)
                .setFallbackOnNavigateUpListener { false }
                .build()
        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)


        // Returning true from these item listeners consumes the click, so the navigation
        // controller does not try to navigate to the logout or settings ids.
        navView.menu.findItem(R.id.nav_logout).setOnMenuItemClickListener {
            Timber.i("R.id.nav_logout clicked!")
            logUserOut()
            drawerLayout.closeDrawer(Gravity.LEFT)
            true
        }

        navView.menu.findItem(R.id.nav_settings).setOnMenuItemClickListener {
            Timber.i("R.id.nav_settings clicked!")
            launchSettings()
            drawerLayout.closeDrawer(Gravity.LEFT)
            true
        }


        //set up user img and name
        val navHeaderView = navView.getHeaderView(0)
        val userProPicImgView = navHeaderView.findViewById<ImageView>(R.id.imageView)
        val navHeaderFullname = navHeaderView.findViewById<TextView>(R.id.nav_header_user_fullname)
        val navHeaderUsername = navHeaderView.findViewById<TextView>(R.id.nav_header_username)

        // Each new user value rewrites the header. The image request carries the user's token in
        // an auth-token header, which is an empty string when the token is null.
        mainViewModel.loggedInUser.observe(this, object : Observer<User> {
            override fun onChanged(loggedInUser: User) {
                Timber.i("loggedInUser changed... " + loggedInUser)

                navHeaderFullname.text = loggedInUser.firstName + " " + loggedInUser.lastName
                navHeaderUsername.text = loggedInUser.userName

                if (loggedInUser.imageUrl != null){

                    val glideUrl = GlideUrl(loggedInUser.imageUrl, object : Headers {
                        override fun getHeaders(): Map<String, String> {
                            return mapOf(Pair("auth-token", loggedInUser.authToken.orEmpty()))
                        }
                    })

                    Glide.with(this@MainActivity)
                            .load(glideUrl)
                            .error(R.drawable.ic_child_placeholder)
                            .circleCrop()
                            .into(userProPicImgView)
                }
                else{
                    // Without an image URL the placeholder is loaded explicitly, so a picture from
                    // an earlier user value does not stay in the view.
                    Glide.with(this@MainActivity)
                            .load(R.drawable.ic_child_placeholder)
                            .error(R.drawable.ic_child_placeholder)
                            .circleCrop()
                            .into(userProPicImgView)
                }
            }
        })

        // Any change, including a null session, makes the view model refresh.
        mainViewModel.session.observe(this, object : Observer<SessionLocal?> {
            override fun onChanged(session: SessionLocal?) {
                Timber.i("session changed... " + session)
                //Observe the session for changes and refresh when there's a new one...
                mainViewModel.refreshUI()
            }

        })

        //Do everything after we load up the ViewModel
        init(savedInstanceState)
    }

    /**
     * A null bundle means a fresh start rather than recreation after a configuration change, so
     * the sign-in sync runs once for each new instance of this screen and not on rotation.
     */
    private fun init(savedInstanceState: Bundle?) {
        setupObservers()

        if(savedInstanceState == null) {
            Timber.i("This is the first time loading, checking if we should sync...")
            //sync data
            if (mIsSyncOnSignInOut) {
                Timber.i("Syncing due to sync on sign in...")
                syncData(SyncOptions(false))
            }
        }
    }

    private fun logUserOut() {
        Timber.i("logUserOut...")

        // When the sync starts, the screen is not left here: returnToLogin is reached through the
        // isLoggedIn observer, when it reports false. When it can't start (WiFi-only without WiFi,
        // or a sync already running), the user is signed out at once and unsynced rows stay.
        if(mIsSyncOnSignInOut && syncData(SyncOptions(true))) {
            Toast.makeText(applicationContext, "Signing out...", Toast.LENGTH_SHORT).show()
        }
        else{ //No session tracking or sync for ending session...
            returnToLogin()
        }
    }

    /**
     * finish removes this activity, so pressing Back on the login screen does not return to the
     * signed-in screen.
     */
    private fun returnToLogin() {
        Timber.i("returnToLogin...")
        clearUserData()
        startActivity(Intent(this@MainActivity, LoginActivity::class.java))
        finish()
    }

    /**
     * Called from onCreate and again from onResume. Only these fields are refreshed; the view
     * model keeps the USER_ID it was created with.
     */
    private fun loadSharedPref(){
        Timber.i("loadSharedPref...")
        val sharedPref = this.getSharedPreferences(
                getString(R.string.shared_pref_file_key), Context.MODE_PRIVATE)

        if(sharedPref != null) {
            AUTH_TOKEN = sharedPref.getString(getString(R.string.shared_pref_auth_token), "null")
            USER_ID = sharedPref.getInt(getString(R.string.shared_pref_user_id), -1)
            mIsWifiOnly = sharedPref.getBoolean(getString(R.string.pref_is_wifi_only), true)
            mIsSyncOnSignInOut = sharedPref.getBoolean(getString(R.string.pref_sync_on_sign_in_out), true)
        }
    }

    /**
     * Only the active network counts. With no active network the capabilities are null and the
     * result is false, and cellular or other transports also give false.
     */
    private fun isWifiConnected() : Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork:NetworkCapabilities? = cm.getNetworkCapabilities(cm.activeNetwork)
        return activeNetwork?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false
    }

    private fun setupObservers() {
        Timber.i("setupObservers...")

        mainViewModel.errors.observe(this, object : Observer<List<String>> {
            override fun onChanged(errors: List<String>) {
                Timber.i("errors changed...")

                // Only a non-empty list shows a toast, and its text is fixed, so the individual
                // error strings are never shown to the user.
                if (!errors.isNullOrEmpty()) {

                    Toast.makeText(applicationContext, "There was an error syncing. Please try" +
                            " again.", Toast.LENGTH_LONG).show()

                    mainViewModel.clearErrors()
                }
            }
        })

        mainViewModel.message.observe(this, object : Observer<String> {
            override fun onChanged(message: String?) {
                Timber.i("message changed... %s", message)

                if(!message.isNullOrBlank()) { //This ensures we only show the toast message to trigger
                    // when the method sets the message and not the onResume bc this is LiveData...
                    Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()
                    mainViewModel.clearMessage()
                }
            }
        })

        // This is how a sign-out sync ends: a false value leads to returnToLogin, while a true
        // value does nothing.
        mainViewModel.isLoggedIn.observe(this, object : Observer<Boolean>{
            override fun onChanged(isLoggedIn: Boolean?) {
                Timber.i("isLoggedIn changed... %s", isLoggedIn)

                if(!isLoggedIn!!){
                    returnToLogin()
                }
            }

        })

        // Keeps the flag that syncData checks in step with the view model, so a sync started from
        // any path blocks the others until the view model reports it finished.
        mainViewModel.isSyncing.observe(this, object : Observer<Boolean>{
            override fun onChanged(isSyncing: Boolean?) {
                Timber.i("isSyncing changed... " + isSyncing)

                this@MainActivity.isSyncing = isSyncing!!
            }

        })

    }

    /**
     * Saving makes the bundle passed to the next onCreate non-null, which is what init checks to
     * skip the sign-in sync on recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Timber.i("onSaveInstanceState Called")
        outState.putBoolean(HAS_RAN_BEFORE, true)
    }

    /** Returns whether a sync was started. */
    private fun syncData(syncOptions: SyncOptions): Boolean {
        Timber.i("syncData...")

        // The checks run in order. An ongoing sync returns false without a toast; then WiFi-only
        // without WiFi returns false with a toast. For example, with the preference on and the
        // device on cellular, tapping sync only shows the toast.
        if(!isSyncing) {
            if (mIsWifiOnly && !isWifiConnected()) { //If it's true that we want wifi only && not connected to wifi
                Toast.makeText(applicationContext, "WiFi is not connected. Syncing pref can" +
                        " be changed in Settings.", Toast.LENGTH_LONG).show()
                return false
            }
            mainViewModel.syncPlan(syncOptions)
            return true
        } else {
            Timber.i("Already syncing...")
            return false
        }
    }

    private fun launchSettings() {
        Timber.i("launchSettings...")
        startActivity(Intent(this@MainActivity, SettingsActivity::class.java))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        Timber.i("onCreateOptionsMenu...")
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * On the classroom destination navigateUp opens the drawer instead of going back, because that
     * destination is top level and the configuration holds the drawer layout.
     */
    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        return navController.navigateUp(appBarConfiguration)
                || super.onSupportNavigateUp()
    }

    /**
     * Rereading here picks up WiFi-only and sync-on-sign-out changes made in SettingsActivity
     * before the next sync or sign-out uses them.
     */
    override fun onResume() {
        loadSharedPref()
        super.onResume()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        return when (item.itemId) {
            R.id.action_settings -> {
                launchSettings()
                true
            }

            R.id.action_sync -> {
                Timber.i("Sync action item pressed... isWifiOnly: %s", mIsWifiOnly)
                // The result of syncData is ignored; the item still counts as handled when no sync
                // started.
                syncData(SyncOptions(false))
                true
            }

            R.id.action_new_session -> {
                Timber.i("New session tapped...")
                // The key joins the current time in milliseconds, the user id and the result of
                // Random.getRandomString(6) with underscores. A user id of 42 gives millis_42_
                // followed by that result, and with no stored user the middle part is -1.
                val sessionKey = "${System.currentTimeMillis()}_${USER_ID}_" +
                        Random.getRandomString(6)
                Timber.i("Creating new session with key: $sessionKey")
                mainViewModel.startSession(sessionKey)
                Toast.makeText(applicationContext, "New session started", Toast.LENGTH_LONG).show()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * commit writes synchronously, so the values are reset before startActivity runs in
     * returnToLogin. Preferences such as WiFi-only, sync-on-sign-in-out and the session key are
     * left as they are.
     */
    private fun clearUserData(){
        Timber.i("clearUserData...")
        val sharedPref = applicationContext.getSharedPreferences(
                getString(R.string.shared_pref_file_key), Context.MODE_PRIVATE)

        with (sharedPref.edit()) {
            putString(getString(R.string.shared_pref_auth_token), null)
            putInt(getString(R.string.shared_pref_user_id), -1)
            putString(getString(R.string.shared_pref_first_name), null)
            putString(getString(R.string.shared_pref_last_name), null)
            putString(getString(R.string.shared_pref_image_url), null)
            commit()
        }
    }

    private fun storeSessionKey(key: String) {
        Timber.i("storeSessionKey...")
        val sharedPref = applicationContext.getSharedPreferences(
                getString(R.string.shared_pref_file_key), Context.MODE_PRIVATE)

        with (sharedPref.edit()) {
            putString(getString(R.string.shared_pref_session_key), key)
            commit()
        }
    }

}
