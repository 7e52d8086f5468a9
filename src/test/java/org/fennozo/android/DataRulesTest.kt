/*
 * Tests the data rules on a Room database named "rules", with no UI involved. The setup seeds the
 * logged-in user and Amy's data, then builds a SyncRepository and an AssessmentRepository on that
 * database. The server and local helpers build assessment rows for session "K"; their fifth field
 * is 1 for steps 1 and 2 and 2 otherwise. overview reads Amy's single roster entry. Each test
 * writes rows, then checks counts, coverage, absences, skill progress or sessions, with every
 * database call made through offMain.
 */
package org.fennozo.android

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.util.Date
import kotlin.concurrent.thread
import kotlinx.coroutines.GlobalScope
import org.fennozo.android.data.domain.ChildOverview
import org.fennozo.android.data.local.TenantDatabase
import org.fennozo.android.data.model.Assessment
import org.fennozo.android.data.model.AssessmentLocal
import org.fennozo.android.data.model.ChildrenTherapist
import org.fennozo.android.data.model.Goal
import org.fennozo.android.data.model.NetworkChild
import org.fennozo.android.data.model.Objective
import org.fennozo.android.data.model.SessionLocal
import org.fennozo.android.data.model.Skill
import org.fennozo.android.data.model.Step
import org.fennozo.android.data.model.Topic
import org.fennozo.android.data.model.TopicCategory
import org.fennozo.android.data.model.User
import org.fennozo.android.data.repository.AssessmentRepository
import org.fennozo.android.data.repository.SyncRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The rules the jobs rest on, against a real Room database: grading counts, the roster figures,
 * skill progress, absences and sessions. Amy (child 1) has objectives 1 (flagged) and 2; skill 1
 * has goals 1 (steps 1, 2) and 2 (step 3), skill 2 has goal 3 (step 4). Therapist 1, session "K".
 */
@RunWith(RobolectricTestRunner::class)
class DataRulesTest {
    private lateinit var db: TenantDatabase
    private lateinit var sync: SyncRepository
    private lateinit var grades: AssessmentRepository

    @Before
    fun fixture() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Switching before getDatabase makes every test here open the "rules" database.
        TenantDatabase.switchDatabase(context, "rules")
        db = TenantDatabase.getDatabase(context, GlobalScope)
        sync = SyncRepository(db.childDao(), db.childrenTherapistDao(), db.goalDao(), db.noteDao(), db.objectiveDao(),
            db.skillDao(), db.stepDao(), db.topicCategoryDao(), db.topicDao(), db.assessmentDao(), db)
        grades = AssessmentRepository(db.assessmentDao())
        val t = "2026-09-01"
        offMain {
            db.loggedInUserDao().setLoggedInUser(User(1, "tok", "Tara", "Quinn", "tara", null, null, listOf("therapist")))
            db.childDao().setAll(listOf(NetworkChild(1, "Amy", "Baker", null, null)))
            db.childrenTherapistDao().setAll(listOf(ChildrenTherapist(1, 1, 1, t, t)))
            db.objectiveDao().setAll(listOf(Objective(1, 1, 1), Objective(2, 1, 0)))
            db.topicCategoryDao().setAll(listOf(TopicCategory(1, "Communication", t, t)))
            db.topicDao().setAll(listOf(Topic(1, 1, "Expressive", 1, t, t, 0)))
            db.skillDao().setAll(listOf(Skill(1, 1, "Requests", 1), Skill(2, 1, "Answers", 2)))
            db.goalDao().setAll(listOf(Goal(1, 1, 1, "g1", "", t, t, 0), Goal(2, 2, 1, "g2", "", t, t, 0),
                Goal(3, 2, 2, "g3", "", t, t, 0)))
            // Each pair is a step id and its goal id; all four steps get the same remaining
            // fields.
            db.stepDao().setAll(listOf(1 to 1, 2 to 1, 3 to 2, 4 to 3).map { (id, goal) -> Step(id, goal, "s$id", 1, "open", t, t, t, 0) })
        }
    }

    private fun server(id: Int, step: Int, a: Int = 0, p: Int = 0, f: Int = 0, absent: Int = 0) =
        Assessment(id, "K", 1, 1, if (step == 1 || step == 2) 1 else 2, step, a, f, 0, p, absent)

    private fun local(step: Int, a: Int = 0, p: Int = 0, copyOf: Int? = null) =
        AssessmentLocal(null, "K", copyOf, 1, 1, if (step == 1 || step == 2) 1 else 2, step, a, 0, 0, p, 0)

    /**
     * single() fails the test unless the roster holds exactly one entry.
     */
    private fun overview(): ChildOverview = offMain { sync.allChildOverviewsForTherapist(1, "K") }.single()

    @Test
    fun gradesAddAndRemoveOnOneLocalRecordNeverBelowZero() {
        offMain {
            repeat(2) { grades.updateAssessment("K", 12, 1, null, 1, 1, 1, 1) }
            repeat(3) { grades.updateAssessment("K", 11, 1, null, 1, 1, 1, 1) }
            grades.updateAssessment("K", 12, 4, null, 1, 1, 1, 1)
        }
        val rows = offMain { db.assessmentDao().getAllLocal() }
        assertEquals(1, rows.size)
        // Per the expected values, the two 12 calls and the three 11 calls leave A at 0 rather
        // than below it, and the call with 4 leaves N at 1, all on a single local row.
        assertEquals(listOf(0, 1), rows.map { it.aCount } + rows.map { it.nCount })
    }

    @Test
    fun gradeOnAServerAssessmentCopiesItsCountsOnce() {
        offMain {
            db.assessmentDao().insertAll(listOf(server(10, 2, a = 2, p = 1)))
            grades.updateAssessment("K", 12, 3, 10, 1, 1, 1, 2)
            grades.updateAssessment("K", 12, 2, 10, 1, 1, 1, 2)
        }
        val copy = offMain { db.assessmentDao().getAllLocal() }.single()
        // Server row 10 has A 2, P 1, F 0. After two updates there is one copy with A still 2 and
        // P and F each one above the server's values, so the server counts were copied only once.
        assertEquals(listOf(10, 2, 2, 1), listOf(copy.assessmentId, copy.aCount, copy.pCount, copy.fCount))
    }

    @Test
    fun rosterFiguresCountEachStepOnceAndLetLocalCopiesStandForServerRows() {
        offMain {
            db.assessmentDao().insertAll(listOf(server(21, 1, a = 1), server(23, 3, p = 1), server(24, 2, f = 1)))
            db.assessmentDao().insertLocalAll(listOf(local(2, a = 1), local(3, p = 2, copyOf = 23), local(4)))
        }
        val amy = overview()
        // Steps 1 to 3 each count once. Step 1 counts through its server row, and steps 2 and 3
        // through local rows that take the place of server rows 24 and 23; step 4's local row has
        // no grades. That gives 1 server assessment and 2 local ones.
        assertEquals(listOf(4, 2, 1, 1, 2), listOf(amy.totalSteps, amy.totalObjectives, amy.totalFlaggedObjectives,
            amy.totalAssessments, amy.totalLocalAssessments))
        // Three of the four steps are assessed, so coverage is 3 / 4 = 0.75.
        assertEquals(0.75f, amy.assessmentCoverage)
        assertEquals(amy, offMain { sync.getChildOverview("K", 1, 1) })
        assertEquals(listOf(amy), offMain { sync.keyChildOverviewsForTherapist(1, "K") })
        // The per-child lookup and the key-children list agree with the roster, while another
        // session key finds no key children.
        assertEquals(emptyList<ChildOverview>(), offMain { sync.keyChildOverviewsForTherapist(1, "other") })
    }

    @Test
    fun absencesFollowTheLocalCopiesOverServerRowsMissingAndExisting() {
        offMain { db.assessmentDao().insertAll(listOf(server(30, 2, p = 2, absent = 1))) }
        // With no local rows, a server row marked absent is enough to make Amy absent.
        assertTrue("a server absence counts with nothing local", overview().isAbsent)
        offMain { db.assessmentDao().insertLocalAssessment(local(1, a = 1)) }
        val existingId = offMain { db.assessmentDao().getAllLocal() }.single().id

        // overview() is re-read for each call, so setChildAbsent always gets the current figures.
        offMain { sync.setChildAbsent("K", overview(), 1, false) }
        assertFalse(overview().isAbsent)
        offMain { sync.setChildAbsent("K", overview(), 1, true) }
        assertTrue(overview().isAbsent)

        val rows = offMain { db.assessmentDao().getAllLocal() }.sortedBy { it.stepId }
        assertEquals(listOf(1, 2, 3, 4), rows.map { it.stepId })
        assertEquals(listOf(1, 1, 1, 1), rows.map { it.childAbsent })
        assertEquals(existingId, rows[0].id)
        // Steps without a local row gained one: step 2's row copies server row 30 and keeps its P
        // of 2. Step 1's existing row was updated in place, keeping its id and its A of 1.
        assertEquals(listOf(null, 30, null, null), rows.map { it.assessmentId })
        assertEquals(listOf(1, 0, 0, 0, 0, 2, 0, 0), rows.map { it.aCount } + rows.map { it.pCount })
    }

    @Test
    fun skillProgressIsTheMeanOfItsGoalsCompletedSteps() {
        offMain {
            db.assessmentDao().insertAll(listOf(server(41, 1, a = 1), server(44, 4, p = 1)))
            // The local copy of step 4's assessment has no grade left, so step 4 is not done.
            db.assessmentDao().insertLocalAll(listOf(local(3, a = 1), local(4, copyOf = 44)))
        }
        // Skill 1 has goals 1 and 2 and skill 2 has goal 3, so each skill's coverage is the mean
        // over its goals.
        val topics = offMain { sync.getTopicSkills("K", 1, 1) }
        val skills = topics.getValue("Communication").single().skills
        // Requests: goal 1 has step 1 done out of steps 1 and 2, which is 0.5, and goal 2's only
        // step 3 is done, which is 1.0; the mean is 0.75. Answers has only step 4, whose local
        // copy has no grade, so it is 0.
        assertEquals(listOf("Answers" to 0f, "Requests" to 0.75f), skills.map { it.title to it.assessmentCoverage })
        assertEquals(listOf(false, true), skills.map { it.isFlagged })
    }

    @Test
    fun localRowsWithoutASessionKeyAreFoundByANullKey() {
        offMain { db.assessmentDao().insertLocalAssessment(AssessmentLocal(null, null, null, 1, 1, 1, 1, 1, 0, 0, 0, 0)) }
        // Passing null finds the row with a null key, although SQL equality with NULL matches no
        // row.
        assertEquals(listOf(1), offMain { db.assessmentDao().getAllLocalForTherapist(null, 1) }.map { it.stepId })
    }

    @Test
    fun firstOpenWaitingOnTheLockKeepsTheTenantDatabaseSwitchedToMeanwhile() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Clears the cached instance by reflection, so the next getDatabase call has to open a
        // database.
        TenantDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        var opened: TenantDatabase? = null
        lateinit var waiting: Thread
        // While this thread holds the TenantDatabase lock, the other thread calls getDatabase and
        // blocks; meanwhile this thread switches to "tenant" and opens it.
        val tenant = synchronized(TenantDatabase) {
            waiting = thread { opened = TenantDatabase.getDatabase(context, GlobalScope) }
            // The loop spins until the other thread is blocked on the monitor, so the switch
            // happens while that thread waits.
            while (waiting.state != Thread.State.BLOCKED) Thread.sleep(1)
            TenantDatabase.switchDatabase(context, "tenant")
            TenantDatabase.getDatabase(context, GlobalScope)
        }
        waiting.join()
        // Once released, the waiting thread gets the instance opened for "tenant", not a new one
        // for the name that was current when it started.
        assertSame(tenant, opened)
        assertSame(tenant, TenantDatabase.getDatabase(context, GlobalScope))
    }

    @Test
    fun newSessionClosesOnlyThatUsersOpenSession() {
        // Each session starts open, with its start, created and updated times all set to at.
        fun session(user: Int, key: String, at: Long) = SessionLocal(null, null, user, key, Date(at), null, Date(at), Date(at), null)
        offMain {
            db.sessionDao().startNewLocalSessionForUser(1, session(1, "a", 1000))
            // Session b belongs to user 2, so starting it must not close user 1's open session a.
            db.sessionDao().startNewLocalSessionForUser(2, session(2, "b", 1500))
            db.sessionDao().startNewLocalSessionForUser(1, session(1, "c", 2000))
        }
        val ended = offMain { db.sessionDao().getAllLocal() }.associate { it.key to it.endedAt?.time }
        // Starting c closed a at c's start time of 2000, while b, which belongs to user 2, stays
        // open.
        assertEquals(mapOf("a" to 2000L, "b" to null, "c" to null), ended)
        // User 1's active session is the open one, c.
        assertEquals("c", offMain { db.sessionDao().getActiveLocalSessionForUser(1) }?.key)
    }
}
