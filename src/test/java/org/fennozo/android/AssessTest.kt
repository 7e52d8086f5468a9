package org.fennozo.android

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import org.fennozo.android.data.local.TenantDatabase
import org.fennozo.android.ui.MainViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

/**
 * Child detail, grading and notes. The child overview comes from assessments of the open session,
 * so each test first starts a session, marks Amy absent and syncs, as a therapist would.
 */
@RunWith(RobolectricTestRunner::class)
class AssessTest : AppTest() {

    private lateinit var main: MainActivity
    private val host: View get() = main.findViewById(R.id.nav_host_fragment)

    private fun sync() {
        ShadowToast.reset()
        shadowOf(main).clickMenuItem(R.id.action_sync)
        waitFor("the sync") { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Sync successful" } }
    }

    private fun openChildDetail(): RecyclerView {
        main = signIn()
        waitFor("the sign-in sync") { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Sync successful" } }
        shadowOf(main).clickMenuItem(R.id.action_new_session)
        waitFor("the new session") { ViewModelProvider(main).get(MainViewModel::class.java).session.value }
        val roster = main.findViewById<RecyclerView>(R.id.children_list_rv)
        waitFor("the roster") { texts(roster).takeIf { "Amy Baker" in it } }
        idle()
        row(roster, "Amy Baker").findViewById<ImageButton>(R.id.btn_child_menu).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.mark_child_absent))
        idle()
        sync()
        waitFor("Amy among the key children") { texts(roster).takeIf { it.indexOf("Amy Baker") in 1..2 } }
        row(roster, "Amy Baker").performClick()
        return waitFor("the child detail") {
            host.findViewById<RecyclerView>(R.id.child_topics_rv)?.takeIf { "Motor Skills" in texts(it) }
        }
    }

    private fun openTopic(topics: RecyclerView, title: String): RecyclerView {
        row(topics, title).performClick()
        return waitFor("the assessment steps") {
            host.findViewById<RecyclerView>(R.id.child_assessments_rv)?.takeIf { "Level 1" in texts(it) }
        }
    }

    @Test
    fun childDetailShowsOverviewAndTopics() {
        val topics = openChildDetail()
        val shown = texts(host)
        assertEquals(listOf("Amy Baker", "Progress", "0%", "Steps", "5", "Assessed", "0", "Flagged", "1"),
            shown.take(9))
        assertEquals(listOf("Communication", "Level 2", "2. ", "Answers questions", "Level 1", "1. ",
            "Requests items", "Flagged", "Motor Skills", "Level 1", "1. ", "Catches a ball", "Flagged"), texts(topics))
    }

    @Test
    fun tapAddsAGradeAndLongPressTakesItOff() {
        val steps = openTopic(openChildDetail(), "Communication")
        assertEquals(listOf("Level 1", "1. ", "Requests items", "Flagged", "Step 1", "Reaches for the toy"),
            texts(steps).take(6))
        fun button() = row(steps, "Reaches for the toy").findViewById<Button>(R.id.button_a)
        button().performClick()
        waitFor("A - 1") { button().text.takeIf { it == "A - 1" } }
        button().performClick()
        waitFor("A - 2") { button().text.takeIf { it == "A - 2" } }
        button().performLongClick()
        waitFor("A - 1 again") { button().text.takeIf { it == "A - 1" } }
        // Kept as one local copy of the session's server assessment.
        val local = offMain { TenantDatabase.getDatabase(context, kotlinx.coroutines.GlobalScope).assessmentDao().getAllLocal() }
        assertEquals(listOf(1), local.filter { it.aCount > 0 }.map { it.aCount })
        assertTrue(local.single { it.aCount > 0 }.assessmentId != null)
    }

    @Test
    fun savedNoteShowsOnTheRowAndComesBackFromTheServer() {
        val steps = openTopic(openChildDetail(), "Motor Skills")
        row(steps, "Holds out both hands").findViewById<ImageButton>(R.id.step_extra_info).performClick()
        idle()
        val noteButton = row(steps, "Holds out both hands").findViewById<Button>(R.id.button_add_note)
        assertEquals("Add Note", noteButton.text)
        noteButton.performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.note_editor_text)!!.setText("Caught it twice")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("the note on the row") { texts(steps).takeIf { "Caught it twice" in it } }
        assertEquals("Edit Note", row(steps, "Holds out both hands").findViewById<Button>(R.id.button_add_note).text)

        // Posted at the next sync; the plan brings it back as the server's note.
        sync()
        val notes = offMain {
            val db = TenantDatabase.getDatabase(context, kotlinx.coroutines.GlobalScope)
            db.noteDao().getAllLocal() to db.noteDao().getAllForGoals(listOf(3))
        }
        assertEquals(emptyList<Any>(), notes.first)
        assertEquals(listOf("Caught it twice"), notes.second.map { it.content })
    }
}
