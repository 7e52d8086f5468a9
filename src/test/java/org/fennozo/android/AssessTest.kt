/*
 * Drives the assessment screens under Robolectric. openChildDetail signs in, waits for the sign-in
 * sync and the roster, taps Amy Baker and waits for her topics. openTopic then taps a topic and
 * waits for its steps. Each test reads the screen through the texts and row helpers, and where it
 * checks storage it queries the database off the main thread. main is set only by openChildDetail,
 * so host works only after that call.
 */
package org.fennozo.android

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Child detail, grading and notes, from the roster on. */
@RunWith(RobolectricTestRunner::class)
class AssessTest : AppTest() {

    private lateinit var main: MainActivity
    /**
     * The getter looks the host up on every access, so it always reflects the fragment currently
     * shown.
     */
    private val host: View get() = main.findViewById(R.id.nav_host_fragment)

    private fun openChildDetail(): RecyclerView {
        main = signIn()
        // Waiting for the sync ensures the server's children and assessments are stored before the
        // roster is read.
        waitFor("the sign-in sync") { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Sync successful" } }
        val roster = main.findViewById<RecyclerView>(R.id.children_list_rv)
        waitFor("the roster") { texts(roster).takeIf { "Amy Baker" in it } }
        row(roster, "Amy Baker").performClick()
        // The test waits for a topic title rather than just the list, because topics are filled in
        // after the view exists.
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
        // Amy has 5 steps and 1 assessed, which gives a coverage of 0.2, shown as 20%.
        assertEquals(listOf("Amy Baker", "Progress", "20%", "Steps", "5", "Assessed", "1", "Flagged", "1"),
            shown.take(9))
        assertEquals(listOf("Communication", "Level 2", "2. ", "Answers questions", "Level 1", "1. ",
            "Requests items", "Flagged", "Motor Skills", "Level 1", "1. ", "Catches a ball", "Flagged"), texts(topics))
    }

    @Test
    fun tapAddsAGradeAndLongPressTakesItOff() {
        val steps = openTopic(openChildDetail(), "Communication")
        assertEquals(listOf("Level 1", "1. ", "Requests items", "Flagged", "Step 1", "Reaches for the toy"),
            texts(steps).take(6))
        // A local function, so every call finds the button in the row as it is currently bound.
        fun button() = row(steps, "Reaches for the toy").findViewById<Button>(R.id.button_a)
        // Step 1 has a server assessment with A 1 and P 2.
        assertEquals("A - 1", button().text)
        button().performClick()
        // A tap adds one to the A count, taking it from 1 to 2.
        waitFor("A - 2") { button().text.takeIf { it == "A - 2" } }
        button().performLongClick()
        // Each long press takes one off: 2 goes back to 1, then 1 goes to 0, which shows the bare
        // label.
        waitFor("A - 1 again") { button().text.takeIf { it == "A - 1" } }
        button().performLongClick()
        waitFor("A") { button().text.takeIf { it == "A" } }
        // Kept as one local copy of the server assessment, its other counts copied.
        val local = offMain { database().assessmentDao().getAllLocal() }.single()
        // The local row points at server assessment 1, has A at 0 and keeps the server's P of 2.
        assertEquals(listOf(1, 0, 2), listOf(local.assessmentId, local.aCount, local.pCount))
    }

    @Test
    fun savedNoteShowsOnTheRowAndComesBackFromTheServer() {
        val steps = openTopic(openChildDetail(), "Motor Skills")
        // The first tap opens the step's extra info, where the note button sits.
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
        ShadowToast.reset()
        shadowOf(main).clickMenuItem(R.id.action_sync)
        waitFor("the sync") { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Sync successful" } }
        // Both lists are read in one off-main call: the unposted local notes and the stored server
        // notes for goal 3.
        val notes = offMain { database().noteDao().getAllLocal() to database().noteDao().getAllForGoals(listOf(3)) }
        // No local notes remain, so the note was posted.
        assertEquals(emptyList<Any>(), notes.first)
        assertEquals(listOf("Caught it twice"), notes.second.map { it.content })
    }
}
