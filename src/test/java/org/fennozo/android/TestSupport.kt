package org.fennozo.android

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.time.Duration
import kotlinx.coroutines.GlobalScope
import org.fennozo.android.data.local.AppDatabase
import org.fennozo.android.data.local.TenantDatabase
import org.fennozo.android.ui.MainViewModel
import org.fennozo.android.ui.login.LoginActivity
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Runs [block] on its own thread: Room refuses the main thread, which is the test's. */
fun <T> offMain(block: suspend () -> T): T {
    var result: Result<T>? = null
    kotlin.concurrent.thread { result = runCatching { kotlinx.coroutines.runBlocking { block() } } }.join()
    return result!!.getOrThrow()
}

/**
 * What the app tests share: the stub server from stubs/ on this machine (a fresh copy of its data
 * for every test), a clock that moves while waiting for the app's background work, and sign-in
 * through LoginActivity as a user does it.
 */
abstract class AppTest {
    protected val context: Context get() = ApplicationProvider.getApplicationContext()
    private var server: Process? = null
    private val stubs = File(System.getProperty("stubs.dir", "../stubs"))
    private val stubData = File.createTempFile("stub-data", ".json").apply { deleteOnExit() }

    @Before
    fun startStubServer() {
        File(stubs, "data.json").copyTo(stubData, overwrite = true)
        runStubServer()
        // The organisation database outlives a test in Robolectric's class loader.
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        setWifi(true)
    }

    @After
    fun stopStubServer() {
        server?.destroy()
        server?.waitFor()
    }

    private fun runStubServer() {
        server = ProcessBuilder("python3", File(stubs, "server.py").path, "--port", "8765", "--data", stubData.path)
            .redirectErrorStream(true).start()
        // The server prints one line once it listens; its request log is drained so it never blocks.
        val output = server!!.inputStream.bufferedReader()
        output.readLine() ?: fail("stub server did not start")
        kotlin.concurrent.thread(isDaemon = true) { output.forEachLine { } }
    }

    /** Restarts the stub server on its data as it stands (sign-ins included), changed by [edit]. */
    protected fun restartStubServer(edit: (String) -> String) {
        stopStubServer()
        stubData.writeText(edit(stubData.readText()))
        runStubServer()
    }

    protected fun setWifi(on: Boolean) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        if (on) shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** Runs the main looper and moves the clock on until [check] gives a value. */
    protected fun <T> waitFor(what: String, check: () -> T?): T {
        repeat(3000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            check()?.let { return it }
            Thread.sleep(5)
        }
        fail("timed out waiting for $what")
        throw IllegalStateException()
    }

    protected fun idle() = repeat(30) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(2)
    }

    protected fun startLogin(username: String, password: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.username).setText(username)
        login.findViewById<EditText>(R.id.password).setText(password)
        login.findViewById<Button>(R.id.login).performClick()
        return login
    }

    /** Signs in and opens MainActivity as LoginActivity asks; it syncs on sign-in. */
    protected fun signIn(username: String = "tara", password: String = "tara-pass"): MainActivity {
        val login = startLogin(username, password)
        val intent = waitFor("MainActivity to be started") { shadowOf(login).nextStartedActivity }
        return launchMain(intent)
    }

    protected var mainController: ActivityController<MainActivity>? = null

    protected fun launchMain(intent: Intent): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).also { mainController = it }.setup().get()

    protected fun viewModel(main: MainActivity) = ViewModelProvider(main).get(MainViewModel::class.java)

    protected fun database() = TenantDatabase.getDatabase(context, GlobalScope)

    protected fun prefs(): SharedPreferences =
        context.getSharedPreferences(context.getString(R.string.shared_pref_file_key), Context.MODE_PRIVATE)

    /** Marks a child absent as the roster's menu does, and waits until the local rows are there. */
    protected fun markAbsent(main: MainActivity, childName: String) {
        val vm = viewModel(main)
        val child = waitFor("the roster") { vm.allChildren.value?.firstOrNull { "${it.firstName} ${it.lastName}" == childName } }
        vm.setChildAbsent(vm.session.value?.key, child, true)
        waitFor("local assessments") { offMain { database().assessmentDao().getAllLocal() }.takeIf { it.isNotEmpty() } }
    }

    /** Every text shown under [root], list rows included. */
    protected fun texts(root: View): List<String> = when (root) {
        is TextView -> if (root.visibility == View.VISIBLE) listOf(root.text.toString()) else emptyList()
        is ViewGroup -> if (root.visibility != View.VISIBLE) emptyList() else {
            if (root is RecyclerView) {
                // Tall enough for every row to be laid out, as wide as it is shown.
                val width = if (root.width > 0) root.width else 1080
                root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
                root.layout(root.left, root.top, root.left + width, root.top + 20000)
            }
            (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        }
        else -> emptyList()
    }

    /** The list row of [rv] whose texts include [text]. */
    protected fun row(rv: RecyclerView, text: String): View {
        texts(rv)
        return (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull { text in texts(it) }
            ?: throw AssertionError("no row with '$text' in ${texts(rv)}")
    }
}
