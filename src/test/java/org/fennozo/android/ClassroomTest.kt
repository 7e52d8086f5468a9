/*
 * Exercises the classroom screen under Robolectric. It covers roster groups and per-child figures,
 * the para-professional view, and absent marking through each row's popup menu. It also covers new
 * sessions, drawer navigation and the double back press that exits. The roster helper waits until
 * a given name is on the list, because the roster fills only after the sign-in sync. Each test
 * reads the screen through the AppTest helpers.
 */
package org.fennozo.android

import android.view.View
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ClassroomTest : AppTest() {

    /**
     * Returns the roster texts once until is among them, so callers assert on a list loaded at
     * least that far.
     */
    private fun roster(main: MainActivity, until: String): List<String> {
        val rv = main.findViewById<RecyclerView>(R.id.children_list_rv)
        return waitFor("'$until' on the roster") { texts(rv).takeIf { until in it } }
    }

    @Test
    fun rosterShowsGroupsAndEachChildsFigures() {
        val main = signIn()
        val shown = roster(main, "Ben Carter")
        // filter keeps the on-screen order, so this checks that the three group headings appear in
        // exactly that order.
        assertEquals(listOf("Key Children", "None Assigned", "All Children"),
            shown.filter { it in setOf("Key Children", "None Assigned", "All Children") })
        // Amy: 5 steps, step 1 graded on the server, one flagged objective.
        val amy = texts(row(main.findViewById(R.id.children_list_rv), "Amy Baker"))
        assertEquals(listOf("Amy Baker", "Progress", "20%", "Steps", "5", "Assessed", "1", "Flagged", "1"), amy)
        // Cleo Dunn must not be on this user's roster.
        assertFalse("Cleo Dunn" in shown)
    }

    @Test
    fun paraProSeesKeyChildrenOnly() {
        val main = signIn("paul", "paul-pass")
        waitFor("the sync") { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Sync successful" } }
        val shown = waitFor("the key group") { texts(main.findViewById(R.id.children_list_rv)).takeIf { it.isNotEmpty() } }
        // idle lets any late updates land, and the second assertion shows the list did not change
        // after the first read.
        idle()
        // The para-professional sees only the key group and its "None Assigned" line, with no All
        // Children group.
        assertEquals(listOf("Key Children", "None Assigned"), shown)
        assertEquals(shown, texts(main.findViewById(R.id.children_list_rv)))
    }

    @Test
    fun markAbsentThenPresentMovesTheBadge() {
        val main = signIn()
        roster(main, "Amy Baker")
        val rv = main.findViewById<RecyclerView>(R.id.children_list_rv)
        // The loop first marks Amy absent, then present, and after each action expects the badge's
        // visibility to match.
        for ((action, absent) in listOf(R.id.mark_child_absent to true, R.id.mark_child_present to false)) {
            row(rv, "Amy Baker").findViewById<ImageButton>(R.id.btn_child_menu).performClick()
            val popup = ShadowPopupMenu.getLatestPopupMenu()
            // The popup offers only the action that changes the current state.
            assertNull("only the opposite action is offered", popup.menu.findItem(
                if (absent) R.id.mark_child_present else R.id.mark_child_absent))
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(action))
            waitFor("the absent badge to follow") {
                (row(rv, "Amy Baker").findViewById<View>(R.id.child_is_absent).visibility == View.VISIBLE)
                    .takeIf { it == absent }
            }
        }
        // Only Amy was changed, so Ben Carter's row shows no absence.
        assertFalse("Absent" in texts(row(rv, "Ben Carter")))
    }

    @Test
    fun newSessionClosesTheOpenOne() {
        val main = signIn()
        shadowOf(main).clickMenuItem(R.id.action_new_session)
        // idle lets the first session be stored before the second one closes it.
        idle()
        shadowOf(main).clickMenuItem(R.id.action_new_session)
        assertEquals("New session started", ShadowToast.getTextOfLatestToast())
        val sessions = waitFor("two sessions") {
            offMain { org.fennozo.android.data.local.TenantDatabase.getDatabase(context, kotlinx.coroutines.GlobalScope)
                .sessionDao().getAllLocal() }.takeIf { it.size == 2 }
        }.sortedBy { it.startedAt }
        // The first session's end time equals the second session's start time.
        assertEquals(sessions[1].startedAt, sessions[0].endedAt)
        assertNull(sessions[1].endedAt)
        // The key must be digits, then _1_, then six letters or digits.
        assertTrue(sessions[1].key.matches(Regex("\\d+_1_[A-Za-z0-9]{6}")))
    }

    @Test
    fun drawerOpensHomeAndObjectivesAndBackTwiceExits() {
        val main = signIn()
        roster(main, "Amy Baker")
        val nav = main.findViewById<NavigationView>(R.id.nav_view)
        nav.menu.performIdentifierAction(R.id.nav_objectives, 0)
        waitFor("Objectives") { texts(main.findViewById(R.id.nav_host_fragment)).takeIf { "Objectives" in it } }
        nav.menu.performIdentifierAction(R.id.nav_home, 0)
        waitFor("Home") { texts(main.findViewById(R.id.nav_host_fragment)).takeIf { "This is home Fragment" in it } }

        // The first back press only shows a warning; the second finishes the activity.
        main.onBackPressed()
        assertEquals("Press back again to exit.", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun backTwiceOnTheClassroomExits() {
        val main = signIn()
        roster(main, "Amy Baker")
        // The same two-press rule applies on the classroom screen itself.
        main.onBackPressed()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
