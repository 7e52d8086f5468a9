/*
 * Reads child, objective, goal, skill, topic, step, note and assessment rows from Room DAOs and
 * assembles them into per-child views. It also records a child's absence as local assessments,
 * posts pending local records to the tenant API and replaces every local table with the server's
 * sync plan. syncPlan fills the tables in one transaction, and the read methods and setChildAbsent
 * then query them. Those queries combine server-copy assessment rows with local rows that may
 * point back to a server row through assessmentId. The DAO-backed methods switch to Dispatchers.IO
 * and pass sessionKey, which may be null, straight through to the queries.
 */
package org.fennozo.android.data.repository

import androidx.room.RoomDatabase
import androidx.room.withTransaction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.fennozo.android.data.Resource
import org.fennozo.android.data.api.TenantApiClient
import org.fennozo.android.data.api.model.PostAssessmentResponse
import org.fennozo.android.data.api.model.PostSessionsResponse
import org.fennozo.android.data.domain.ChildOverview
import org.fennozo.android.data.domain.SkillOverview
import org.fennozo.android.data.domain.TopicSkillGoalStepAssessment
import org.fennozo.android.data.domain.TopicWithSkills
import org.fennozo.android.data.local.dao.AssessmentDao
import org.fennozo.android.data.local.dao.ChildDao
import org.fennozo.android.data.local.dao.ChildrenTherapistDao
import org.fennozo.android.data.local.dao.GoalDao
import org.fennozo.android.data.local.dao.NoteDao
import org.fennozo.android.data.local.dao.ObjectiveDao
import org.fennozo.android.data.local.dao.SkillDao
import org.fennozo.android.data.local.dao.StepDao
import org.fennozo.android.data.local.dao.TopicCategoryDao
import org.fennozo.android.data.local.dao.TopicDao
import org.fennozo.android.data.model.AssessmentLocal
import org.fennozo.android.data.model.NoteLocal
import org.fennozo.android.data.model.SessionLocal
import org.fennozo.android.data.remote.RetrofitWrapper
import org.json.JSONObject
import timber.log.Timber

/**
 * Holds one DAO per table plus the RoomDatabase, which syncPlan needs for withTransaction. It
 * extends RetrofitWrapper to get the getResult helper that the post methods use.
 */
class SyncRepository(private val childDao: ChildDao,
                     private val childrenTherapistDao: ChildrenTherapistDao,
                     private val goalDao: GoalDao,
                     private val noteDao: NoteDao,
                     private val objectiveDao: ObjectiveDao,
                     private val skillDao: SkillDao,
                     private val stepDao: StepDao,
                     private val topicCategoryDao: TopicCategoryDao,
                     private val topicDao: TopicDao,
                     private val assessmentDao: AssessmentDao,
                     private val database: RoomDatabase) : RetrofitWrapper() {

    /**
     * Returns the DAO's result unchanged. The nullable sessionKey and the therapist id only scope
     * the query, and no extra filtering or sorting is done here.
     */
    suspend fun keyChildOverviewsForTherapist(therapistId: Int, sessionKey: String?): List<ChildOverview> = withContext(
        Dispatchers.IO) {
        Timber.i("keyChildOverviewsForTherapist.... %s sessionKey: %s", therapistId, sessionKey);

        return@withContext childDao.getKeyOverviewsForTherapistByLastNameAsc(sessionKey, therapistId);
    }

    suspend fun allChildOverviewsForTherapist(therapistId: Int, sessionKey: String?): List<ChildOverview> = withContext(Dispatchers.IO) {
        Timber.i("allChildOverviewsForTherapist.... %s sessionKey: %s", therapistId, sessionKey);

        return@withContext childDao.getAllOverviewsForTherapistByLastNameAsc(sessionKey, therapistId);
    }

    /**
     * Builds one TopicSkillGoalStepAssessment per step in the chosen topic category for this
     * child. Each step is joined with its goal, skill, topic, objective, the first note for that
     * goal and the first remote and local assessment for that step. The result is keyed by topic
     * level.
     */
    suspend fun getTopicSkillGoalStepAssessments(sessionKey: String?, childId: Int, topicCategoryId: Int, therapistId: Int): Map<Int, List<TopicSkillGoalStepAssessment>> = withContext(Dispatchers.IO) {
        Timber.i("getTopicSkillGoalStepAssessments... debug: sessionKey: $sessionKey");

        val topicSkillGoalStepAssessmentList = mutableListOf<TopicSkillGoalStepAssessment>()
        // The queries narrow in a chain: topics in the category, then skills of those topics, then
        // goals that lie both on the child's objectives and on those skills, then the steps of
        // those goals.
        val allTopics = topicDao.getAllByTopicCategoryId(topicCategoryId)
        val allSkills = skillDao.getAllByTopicIds(allTopics.map { it.id });
        val allObjectives = objectiveDao.getAllForChild(childId);
        val objectiveIds = allObjectives.map { it.id }
        val allGoals = goalDao.getAllForObjectivesAndSkills(objectiveIds, allSkills.map { it.id });
        val goalIds = allGoals.map { it.id }
        // Notes are fetched per goal, not per step, so all steps of one goal share the same note
        // and local note.
        val allNotes = noteDao.getAllForGoalsAndTherapist(goalIds, therapistId);
        val allLocalNotes = noteDao.getAllLocalForGoalsAndTherapist(allGoals.map { it.id }, therapistId);
        val goalSkillIds = allGoals.map { it.skillId }
        // Keeps only skills that at least one of the selected goals points to, so skills without
        // goals never match a step.
        val allSkillsGoalFiltered = allSkills.filter { goalSkillIds.contains(it.id) }
        val allSteps = stepDao.getAllForGoals(allGoals.map { it.id })
        val stepIds = allSteps.map { it.id }
        val allAssessments = assessmentDao.getAllForStepsAndTherapist(sessionKey, stepIds, therapistId);
        // A step can have both a remote and a local assessment, and both are carried into the item
        // so callers can choose which to show.
        val allLocalAssessments = assessmentDao.getAllLocalForStepsAndTherapist(sessionKey, stepIds, therapistId);
        Timber.i("Debug LocalAssessments: ${allLocalAssessments}");
        allSteps.forEach { step ->
            val assessment =
                allAssessments.firstOrNull { it.stepId == step.id }
            val assessmentLocal =
                allLocalAssessments.firstOrNull { it.stepId == step.id }
            val goal = allGoals.firstOrNull { it.id == step.goalId }
            val note = allNotes.firstOrNull { goal != null && it.goalId == goal.id }
            val localNote = allLocalNotes.firstOrNull { goal != null && it.goalId == goal.id }
            val skill = allSkillsGoalFiltered.firstOrNull { it.id == goal?.skillId }
            val topic = allTopics.firstOrNull { it.id == skill?.topicId }
            val objective = allObjectives.firstOrNull { it.id == goal?.objectiveId }
            // Because each step was fetched by goal id, and goals by objective and skill ids, each
            // lookup should find its row. If a DAO returns a row outside the ids it was given, one
            // of the !! below throws and the whole call fails.
            val topicSkillGoalStepAssessmentItem =
                TopicSkillGoalStepAssessment(
                    childId,
                    objective!!,
                    topic!!,
                    skill!!,
                    goal!!,
                    note,
                    localNote,
                    step,
                    assessment,
                    assessmentLocal
                )
            topicSkillGoalStepAssessmentList.add(topicSkillGoalStepAssessmentItem)
        }

        // groupBy keeps the order in which each level first appears among the steps. Inside a
        // level, items keep step order.
        return@withContext topicSkillGoalStepAssessmentList.groupBy { it.topic.level }
    }

    /**
     * Builds, for every topic category the child's goals reach, a title-sorted list of topics,
     * each with title-sorted skill overviews. Each skill overview carries a flag and a progress
     * value between 0 and 1 taken from completed steps.
     */
    suspend fun getTopicSkills(sessionKey: String?, childId: Int, therapistId: Int): Map<String, List<TopicWithSkills>> = withContext(Dispatchers.IO) {
        Timber.i("getTopicSkills");

        val topicWithSkillsList = mutableListOf<TopicWithSkills>()
        val allChildObjectives = objectiveDao.getAllForChild(childId);
        val allChildGoals = goalDao.getAllForObjectives(allChildObjectives.map { it.id });
        // isFlagged() yields an Int, so only the value 1 counts as flagged.
        val flaggedObjectiveIds = allChildObjectives.filter{ it.isFlagged() == 1}.map { it.id }
        val flaggedGoals = allChildGoals.filter { flaggedObjectiveIds.contains(it.objectiveId) }
        val allChildSkills = skillDao.getAllByIds(allChildGoals.map { it.skillId });
        // A skill is flagged when any of its goals hangs under a flagged objective, even if its
        // other goals do not.
        val flaggedSkills = flaggedGoals.map { it.skillId }
        val allChildSkillTopics = topicDao.getAllByIds(allChildSkills.map { it.topicId });
        val allChildSkillTopicCategories = topicCategoryDao.getAllByIds(allChildSkillTopics.map { it.topicCategoryId })
        val topicItemsByTopicCategoryId = allChildSkillTopics.groupBy{ it.topicCategoryId }
        val allSkillsGroupedByTopicId = allChildSkills.groupBy{ it.topicId };

        // Used for calculating completed step info
        val localAssessments = assessmentDao.getAllLocalForTherapistAndChild(sessionKey, therapistId, childId);
        // Local assessments that carry an assessmentId stand in for that remote row. The matching
        // remote rows are dropped below so that a local edit decides completion on its own.
        val localAssessmentIds = localAssessments.mapNotNull { it.assessmentId }
        val allChildAssessments =
            assessmentDao.getAllForTherapistAndChild(sessionKey, therapistId, childId);
        val remoteAssessmentsNotIncludingSynced =
            allChildAssessments.filter { !localAssessmentIds.contains(it.id) }
        val completedRemoteStepIds =
            remoteAssessmentsNotIncludingSynced.filter { it.hasData }.map { it.stepId }
        val completedLocalStepIds =
            localAssessments.filter { it.hasData }.map { it.stepId }
        val completedStepIds = completedRemoteStepIds + completedLocalStepIds
        // A step completed both remotely and locally appears in both lists, and distinct keeps it
        // once. Only membership is checked later, so the order does not matter.
        val distinctCompletedStepIds = completedStepIds.distinct()

        // Used for building up the structure we'll use to render
        val allSteps = stepDao.getAllForGoals(allChildGoals.map { it.id });
        val allStepsGroupedByGoalId = allSteps.groupBy { it.goalId }
        val allGoalsGroupedBySkillId = allChildGoals.groupBy { it.skillId }

        // Categories, topics and skills are each sorted by title before mapping, so the list order
        // is fixed by titles rather than by the DAOs.
        allChildSkillTopicCategories.sortedBy { it.title }.forEach { topicCategory ->
            topicWithSkillsList.addAll(topicItemsByTopicCategoryId[topicCategory.id]?.sortedBy { it.title }?.map { topic ->
                val skillOverviews = allSkillsGroupedByTopicId[topic.id]?.sortedBy { it.title }?.map { skill ->
                    // Share of each goal's steps that are already completed
                    val goalProgress = allGoalsGroupedBySkillId[skill.id]!!.map { goal ->
                        var goalProgress = 0f
                        val goalSteps = allStepsGroupedByGoalId[goal.id];
                        if (goalSteps != null) {
                            var completedStepCount = 0;
                            goalSteps.forEach { step ->
                                if (distinctCompletedStepIds.contains(step.id)) {
                                    completedStepCount++;
                                }
                            }
                            // Example: a goal with 4 steps, 3 of them in distinctCompletedStepIds,
                            // gives 3 / 4 = 0.75.
                            goalProgress = completedStepCount.toFloat() / goalSteps.size
                        }
                        return@map goalProgress
                    }
                    // A plain mean of goal shares, not weighted by step count. Example: goals at
                    // 0.75 (4 steps) and 0 (no steps) give 0.375.
                    val skillProgress = goalProgress.average().toFloat()
                    val skillOverview = SkillOverview(skill.id,
                                                      skill.topicId,
                                                      skill.title,
                                                      skill.level,
                                                      flaggedSkills.contains(skill.id),
                                                      skillProgress);
                    return@map skillOverview;
                }
                // The !! on skillOverviews and on the topic list hold because topics were fetched
                // from the skills' topic ids and categories from those topics.
                val topicWithSkills = TopicWithSkills(topicCategory.id,
                                                      topicCategory.title,
                                                      topic.id,
                                                      topic.level,
                                                      skillOverviews!!);
                return@map topicWithSkills
            }!!);
        }

        // Groups by the title property of TopicWithSkills. Insertion order follows the sorted
        // categories and topics above.
        return@withContext topicWithSkillsList.groupBy { it.title }
    }

    suspend fun getChildOverview(sessionKey: String?, childId: Int, therapistId: Int): ChildOverview = withContext(Dispatchers.IO) {
        Timber.i("getChildOverview... %s", childId);

        return@withContext childDao.getOverviewByIdForTherapist(sessionKey, childId, therapistId);
    }

    /**
     * Unlike the DAO methods, the three post methods do not switch dispatcher. They hand the
     * Retrofit call, with the shared AUTH_TOKEN, to getResult from RetrofitWrapper and return its
     * Resource.
     */
    suspend fun postAssessments(localAssessments: List<AssessmentLocal>): Resource<PostAssessmentResponse> {
        return getResult { TenantApiClient.retrofit.postAssessments(TenantApiClient.AUTH_TOKEN, localAssessments) }
    }

    /**
     * Notes are posted with the same response type as assessments.
     */
    suspend fun postNotes(localNotes: List<NoteLocal>): Resource<PostAssessmentResponse> {
        return getResult { TenantApiClient.retrofit.postNotes(TenantApiClient.AUTH_TOKEN, localNotes) }
    }

    suspend fun postSessions(localSessions: List<SessionLocal>): Resource<PostSessionsResponse> {
        return getResult { TenantApiClient.retrofit.postSessions(TenantApiClient.AUTH_TOKEN, localSessions) }
    }

    /**
     * Gives every step of every goal on the child's objectives a local assessment whose last field
     * is the absent flag (1 or 0). Rows are built from three sources: existing local rows, remote
     * rows with no local counterpart, and steps with neither. All of them are written in one
     * insertLocalAll call.
     */
    suspend fun setChildAbsent(sessionKey: String?, child: ChildOverview, therapistId: Int, isAbsent: Boolean): Unit = withContext(Dispatchers.IO) {
        Timber.i("setChildAbsent...");

        val absentFlag = if (isAbsent) 1 else 0;
        Timber.i("Setting child_absent to: %s", absentFlag)

        val childObjectives = objectiveDao.getAllForChild(child.id);

        val childGoals = goalDao.getAllForObjectives(childObjectives.map{it.id});
        val childGoalSteps = stepDao.getAllForGoals(childGoals.map{ it.id });
        Timber.i("We have %s steps to create/update local assessments for",
            childGoalSteps.size)

        val childLocalAssessments =
            assessmentDao.getAllLocalForTherapistAndChild(sessionKey, therapistId, child.id);
        Timber.i("We have %s local assessments already.", childLocalAssessments.size)

        // Update the local copies which already exist
        val updatedLocalAssessments = childLocalAssessments.map{
            // Existing local rows keep their own id, remote link and counts. Only the session key
            // and the absent flag are replaced.
            AssessmentLocal(it.id,
                            sessionKey,
                            it.assessmentId,
                            it.childId,
                            it.therapistId,
                            it.objectiveId,
                            it.stepId,
                            it.aCount,
                            it.fCount,
                            it.nCount,
                            it.pCount,
                            absentFlag)}
        Timber.i("We have updated %s local assessment copies applying absent flag", updatedLocalAssessments.size)

        // Only local rows linked to a remote row can hide that remote row in the filter below.
        val localAssessmentIds = updatedLocalAssessments.filter{it.assessmentId != null}.map{it.assessmentId};
        Timber.i("We have %s local assessment Ids which have a remote assessment counterpart",
            localAssessmentIds.size)

        val allAssessments =
            assessmentDao.getAllForTherapistAndChild(sessionKey, therapistId, child.id);
        val allAssessmentsWithoutLocalAssessmentAncestor =
            allAssessments.filter { !localAssessmentIds.contains(it.id) }
        Timber.i("We have %s remote assessments which do not have a local assessment counterpart",
            allAssessmentsWithoutLocalAssessmentAncestor.size)
        val updatedAssessmentAncestorsWithoutLocalAssessmentCounterpart =
            allAssessmentsWithoutLocalAssessmentAncestor.map{ AssessmentLocal(null,
                                                                              sessionKey,
                                                                              it.id,
                                                                              it.childId,
                                                                              it.therapistId,
                                                                              it.objectiveId,
                                                                              it.stepId,
                                                                              it.aCount,
                                                                              it.fCount,
                                                                              it.nCount,
                                                                              it.pCount,
                                                                              absentFlag)}

        Timber.i("We have created %s local assessments which did not have a local assessment " +
                "counterpart", updatedAssessmentAncestorsWithoutLocalAssessmentCounterpart.size)

        // Remote-derived copies come first, then the rewritten local rows. Together they define
        // which steps already have a value.
        val allAssessmentValues = updatedAssessmentAncestorsWithoutLocalAssessmentCounterpart +
                updatedLocalAssessments
        // Any step not in this list gets a fresh row below, so a step with a remote or local
        // assessment is not given a zero-count row.
        val allLocalStepIds = allAssessmentValues.map{it.stepId}
        val goalsByObjectiveId = childGoals.groupBy{it.objectiveId};
        val goalStepsByStepGoalId = childGoalSteps.groupBy{ it.goalId};
        val finalAssessmentLocalMutableList = mutableListOf<AssessmentLocal>();
        finalAssessmentLocalMutableList += allAssessmentValues;
        // Walks objectives, then their goals, then their steps, so each new row records the
        // objective it belongs to. Example: step 7 with no assessment gets counts 0, 0, 0, 0 plus
        // the flag.
        childObjectives.forEach { objective ->
            val objectiveGoals = goalsByObjectiveId[objective.id];
            if (objectiveGoals != null) {
                objectiveGoals.forEach { goal ->
                    val objectiveGoalSteps = goalStepsByStepGoalId[goal.id];
                    if (objectiveGoalSteps != null) {
                        objectiveGoalSteps.forEach { step ->
                            if (!allLocalStepIds.contains(step.id)) {
                                Timber.i("Creating a new local assessment for step: %s", step.id);
                                finalAssessmentLocalMutableList.add(
                                    AssessmentLocal(null,
                                        sessionKey,
                                        null,
                                        child.id,
                                        therapistId,
                                        objective.id,
                                        step.id,
                                        0,
                                        0,
                                        0,
                                        0,
                                        absentFlag))
                            }
                        }
                    }
                }
            }
        }
        Timber.i("Inserting %s local assessments...", finalAssessmentLocalMutableList.size)
        finalAssessmentLocalMutableList.forEach { assessments ->
            Timber.i("debug: %s", assessments)
        }

        // All rows go to the DAO in one call. Whether rows with an existing id overwrite or
        // conflict depends on the DAO's insert strategy.
        assessmentDao.insertLocalAll(finalAssessmentLocalMutableList);
    }

    /**
     * Downloads the full plan for the session and, only on a successful response, replaces the
     * local tables. Any failure is reported as a Resource error instead of being thrown.
     */
    suspend fun syncPlan(sessionKey: String?): Resource<String> = withContext(Dispatchers.IO) {
        Timber.i("syncPlan... sessionKey: $sessionKey")
        try {
            Timber.i("Debug sending authToken");
            val resp = TenantApiClient.retrofit.getSyncPlan(TenantApiClient.AUTH_TOKEN, sessionKey);
            Timber.i("Debug: syncData response retrieved via retrofit...")

            if (!resp.isSuccessful) {
                // The error body must be present and must parse as JSON. If not, the !! or
                // JSONObject throws, and the catch below returns the generic error instead of the
                // HTTP code.
                val errorBody = resp.errorBody()!!
                val errorJson = JSONObject(errorBody.charStream().readText())

                Timber.e("Not successful1 %s: %s - %s", resp.code(), resp.message(), errorJson.toString());
                // For a non-2xx reply, the message of the error Resource is the HTTP status code
                // as text, for example "404", and its data is null.
                return@withContext Resource.error(resp.code().toString(), null)
            }

            Timber.i("Replacing local data with fresh synced...")

            // Each setAll replaces one table in turn, all in one transaction: if a list is null in
            // the body (the !! throws) or a write fails, the catch returns an error and every table
            // keeps its earlier rows.
            database.withTransaction {
                childDao.setAll(resp.body()?.children!!);
                childrenTherapistDao.setAll(resp.body()?.assignedChildren!!);
                goalDao.setAll(resp.body()?.goals!!);
                noteDao.setAll(resp.body()?.notes!!);
                objectiveDao.setAll(resp.body()?.objectives!!);
                skillDao.setAll(resp.body()?.skills!!);
                stepDao.setAll(resp.body()?.steps!!);
                topicCategoryDao.setAll(resp.body()?.topicCategories!!);
                topicDao.setAll(resp.body()?.topics!!);
                assessmentDao.setAll(resp.body()?.assessments!!);
            }

            Timber.i("Finished repopulating local db!")
        } catch (e: Exception) {
            Timber.e(e)
            // Catches network, parse and database failures alike. The message is the exception's
            // toString, so the caller cannot tell them apart by type.
            return@withContext Resource.error("Error: $e")
        }

        // Reached only after the transaction has committed every table.
        return@withContext Resource.success("All good :)")
    }

}
