/*
 * Holds the screen state for one logged-in user and exposes it as read-only LiveData, backed by
 * private mutable copies that only this class posts to. The init block gets DAOs from
 * TenantDatabase and wires them into user, sync, assessment and note repositories. Each action
 * runs in its own coroutine on viewModelScope: it reads the current session key, calls a
 * repository, and posts the result or reloads affected data. syncPlan pushes local assessments,
 * notes and sessions first, and only then pulls the remote plan. Any 401 along the way flips
 * isLoggedIn to false. saveNote depends on setNoteData having been called first.
 */
package org.fennozo.android.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.fennozo.android.SyncOptions
import org.fennozo.android.data.Resource
import org.fennozo.android.data.domain.ChildOverview
import org.fennozo.android.data.domain.TopicSkillGoalStepAssessment
import org.fennozo.android.data.domain.TopicWithSkills
import org.fennozo.android.data.local.TenantDatabase
import org.fennozo.android.data.local.dao.AssessmentDao
import org.fennozo.android.data.local.dao.ChildDao
import org.fennozo.android.data.local.dao.ChildrenTherapistDao
import org.fennozo.android.data.local.dao.GoalDao
import org.fennozo.android.data.local.dao.LoggedInUserDao
import org.fennozo.android.data.local.dao.NoteDao
import org.fennozo.android.data.local.dao.ObjectiveDao
import org.fennozo.android.data.local.dao.SessionDao
import org.fennozo.android.data.local.dao.SkillDao
import org.fennozo.android.data.local.dao.StepDao
import org.fennozo.android.data.local.dao.TopicCategoryDao
import org.fennozo.android.data.local.dao.TopicDao
import org.fennozo.android.data.model.SessionLocal
import org.fennozo.android.data.model.User
import org.fennozo.android.data.repository.AssessmentRepository
import org.fennozo.android.data.repository.NoteRepository
import org.fennozo.android.data.repository.SyncRepository
import org.fennozo.android.data.repository.UserRepository
import timber.log.Timber

/**
 * loggedInUserId is fixed for the lifetime of the instance and passed as the user id to every
 * repository call that needs one.
 */
class MainViewModel(application: Application, val loggedInUserId: Int) :
    AndroidViewModel(application) {

    /**
     * Lets a ViewModelProvider build this class with the extra user id argument, which the default
     * factory cannot supply.
     */
    class Factory(val app: Application, private val loggedInUserId: Int) :
        ViewModelProvider.Factory {
        @Suppress("unchecked_cast")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            // isAssignableFrom is true when the requested class is MainViewModel itself or one of
            // its supertypes, so the unchecked cast below holds in either case.
            if (modelClass.isAssignableFrom(MainViewModel::class.java)) {
                return MainViewModel(app, loggedInUserId) as T
            }
            // Any other requested class is rejected rather than returning an object of the wrong
            // type.
            throw IllegalArgumentException("Unable to construct viewmodel")
        }
    }

    /**
     * Set by setNoteData and read by saveNote with non-null assertions, so a selection must exist
     * before saveNote runs.
     */
    var selectedNoteData: TopicSkillGoalStepAssessment? = null

    /**
     * Each holder is created on first access and carries no value until something posts to it, so
     * observers see nothing before the first post.
     */
    private val _isSyncing: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    private val _message: MutableLiveData<String> by lazy { MutableLiveData<String>() }
    private val _isLoadingLocal: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    private val _isLoggedIn: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }

    /**
     * Child detail state is replaced whole on each load, so it always reflects the last finished
     * load for whichever child was requested last.
     */
    private val _selectedChild: MutableLiveData<ChildOverview> by lazy { MutableLiveData<ChildOverview>() }
    private val _selectedChildTopics: MutableLiveData<Map<String, List<TopicWithSkills>>> by lazy { MutableLiveData<Map<String, List<TopicWithSkills>>>() }
    /**
     * Assessment rows are grouped under Int keys, as returned by the repository for one child and
     * topic category.
     */
    private val _selectedChildAssessmentData: MutableLiveData<Map<Int, List<TopicSkillGoalStepAssessment>>> by lazy { MutableLiveData<Map<Int, List<TopicSkillGoalStepAssessment>>>() }
    private val _allChildren: MutableLiveData<List<ChildOverview>> by lazy { MutableLiveData<List<ChildOverview>>() }
    private val _keyChildren: MutableLiveData<List<ChildOverview>> by lazy { MutableLiveData<List<ChildOverview>>() }

    /**
     * Replaced as a whole list at the end of a sync or by clearErrors; entries are never appended
     * in place.
     */
    private val _errors: MutableLiveData<List<String>> by lazy { MutableLiveData<List<String>>() }

    /**
     * Posted to message whenever any sync step reports a 401, together with isLoggedIn set to
     * false.
     */
    private val authExpiredMessage: String =
        "Your login session has expired. Please sign in again."

    val isSyncing: LiveData<Boolean> get() = _isSyncing
    val message: LiveData<String> get() = _message
    val isLoadingLocal: LiveData<Boolean> get() = _isLoadingLocal

    val isLoggedIn: LiveData<Boolean> get() = _isLoggedIn

    val selectedChild: LiveData<ChildOverview> get() = _selectedChild
    val selectedChildTopics: LiveData<Map<String, List<TopicWithSkills>>> get() = _selectedChildTopics
    val selectedChildAssessmentData: LiveData<Map<Int, List<TopicSkillGoalStepAssessment>>> get() = _selectedChildAssessmentData
    val allChildren: LiveData<List<ChildOverview>> get() = _allChildren
    val keyChildren: LiveData<List<ChildOverview>> get() = _keyChildren

    val errors: LiveData<List<String>> get() = _errors


    private val userRepo: UserRepository
    private val syncRepository: SyncRepository
    private val assessmentRepo: AssessmentRepository
    private val noteRepo: NoteRepository

    /**
     * Both are taken from UserRepository once in init; every method reads session.value at call
     * time, so a session with no value yet yields a null key.
     */
    val loggedInUser: LiveData<User>
    val session: LiveData<SessionLocal?>

    /**
     * getDatabase is called with the same application and scope for each DAO, and again for
     * SyncRepository.
     */
    init {
        Timber.i("init...")
        val userDao: LoggedInUserDao =
            TenantDatabase.getDatabase(application, viewModelScope).loggedInUserDao()
        val childDao: ChildDao = TenantDatabase.getDatabase(application, viewModelScope).childDao()
        val childrenTherapistDao: ChildrenTherapistDao =
            TenantDatabase.getDatabase(application, viewModelScope).childrenTherapistDao()
        val goalDao: GoalDao = TenantDatabase.getDatabase(application, viewModelScope).goalDao()
        val noteDao: NoteDao = TenantDatabase.getDatabase(application, viewModelScope).noteDao()
        val objectiveDao: ObjectiveDao =
            TenantDatabase.getDatabase(application, viewModelScope).objectiveDao()
        val skillDao: SkillDao = TenantDatabase.getDatabase(application, viewModelScope).skillDao()
        val stepDao: StepDao = TenantDatabase.getDatabase(application, viewModelScope).stepDao()
        val topicCategoryDao: TopicCategoryDao =
            TenantDatabase.getDatabase(application, viewModelScope).topicCategoryDao()
        val topicDao: TopicDao = TenantDatabase.getDatabase(application, viewModelScope).topicDao()
        val assessmentDao: AssessmentDao =
            TenantDatabase.getDatabase(application, viewModelScope).assessmentDao()
        val sessionDao: SessionDao =
            TenantDatabase.getDatabase(application, viewModelScope).sessionDao()

        userRepo = UserRepository(userDao, sessionDao)
        syncRepository = SyncRepository(
            childDao,
            childrenTherapistDao,
            goalDao,
            noteDao,
            objectiveDao,
            skillDao,
            stepDao,
            topicCategoryDao,
            topicDao,
            assessmentDao,
            TenantDatabase.getDatabase(application, viewModelScope)
        )
        assessmentRepo = AssessmentRepository(assessmentDao)
        noteRepo = NoteRepository(noteDao)

        loggedInUser = userRepo.loggedInUser
        // Scoped to loggedInUserId, which is why the Factory has to pass that id in.
        session = userRepo.getActiveSessionForUser(loggedInUserId)

        //to start...
        _isLoggedIn.postValue(true)
    }

    /**
     * Runs the two repository calls one after the other in one coroutine, so the overview is
     * posted before topics are fetched and may reach observers first.
     */
    fun loadChildDetails(childId: Int): Job = viewModelScope.launch {
        Timber.i("loadChildDetails...")
        val sessionKey: String? = session.value?.key
        _selectedChild.postValue(
            syncRepository.getChildOverview(
                sessionKey,
                childId,
                loggedInUserId
            )
        )
        _selectedChildTopics.postValue(
            syncRepository.getTopicSkills(
                sessionKey,
                childId,
                loggedInUserId
            )
        )
    }

    /**
     * Only the requested topic category is fetched; other categories keep whatever was posted
     * before.
     */
    fun loadAssessmentDataForChildAndTopic(
        childId: Int,
        topicCategoryId: Int
    ): Job = viewModelScope.launch {
        Timber.i("loadAssessmentDataForChildAndTopic...")
        val sessionKey: String? = session.value?.key
        _selectedChildAssessmentData.postValue(
            syncRepository.getTopicSkillGoalStepAssessments(
                sessionKey,
                childId,
                topicCategoryId,
                loggedInUserId
            )
        )
    }

    /**
     * A null assessment id is passed when the row has no assessment yet, and the repository
     * decides what that means for the given action and grade types.
     */
    fun updateAssessment(
        actionType: Int,
        gradeType: Int,
        data: TopicSkillGoalStepAssessment
    ): Job = viewModelScope.launch {
        Timber.i("updateAssessment...")
        val sessionKey: String? = session.value?.key
        val assessmentId: Int? = data.assessment?.id
        assessmentRepo.updateAssessment(
            sessionKey,
            actionType,
            gradeType,
            assessmentId,
            data.childId,
            loggedInUserId,
            data.objective.id,
            data.step.id,
        )

        // Each of these three calls launches its own coroutine and none is joined, so the reloads
        // run concurrently and this coroutine ends without waiting for them.
        loadAssessmentDataForChildAndTopic(data.childId, data.topic.topicCategoryId)
        loadChildDetails(data.childId)
        refreshUI()
    }

    /**
     * Picks one of three writes. If a local note exists, it updates that row by local id and keeps
     * its server noteId. If only a server note exists, it inserts a local note linked to that
     * note's id. With neither, it inserts an unlinked local note.
     */
    fun saveNote(content: String): Job = viewModelScope.launch {
        Timber.i("saveNote...")
        if (selectedNoteData?.localNote != null) {
            noteRepo.updateLocal(
                selectedNoteData!!.localNote!!.id,
                selectedNoteData!!.goal.id,
                loggedInUserId,
                selectedNoteData!!.localNote?.noteId,
                content
            )
        } else if (selectedNoteData?.note != null) {
            //overwrite old note with content
            noteRepo.insertLocal(
                selectedNoteData!!.goal.id,
                loggedInUserId,
                selectedNoteData!!.note!!.id,
                content
            )
        } else {
            // Reached when the selection has neither a local nor a server note; the null note id
            // marks the new note as not tied to any existing one.
            noteRepo.insertLocal(
                selectedNoteData!!.goal.id,
                loggedInUserId,
                null,
                content
            )
        }

        // Reloads only the category of the edited note so its row shows the new content; this
        // reload is not awaited before refreshUI starts.
        loadAssessmentDataForChildAndTopic(
            selectedNoteData!!.childId,
            selectedNoteData!!.topic.topicCategoryId
        )

        refreshUI()
    }

    fun setNoteData(data: TopicSkillGoalStepAssessment) {
        Timber.i("setNoteData...")
        this.selectedNoteData = data
    }

    /**
     * Unlike the other actions, the session key is supplied by the caller instead of being read
     * from session.
     */
    fun setChildAbsent(
        sessionKey: String?,
        child: ChildOverview,
        isAbsent: Boolean
    ): Job = viewModelScope.launch {
        Timber.i("setChildAbsent...")
        syncRepository.setChildAbsent(sessionKey, child, loggedInUserId, isAbsent)
        refreshUI()
    }

    //clears the error list
    fun clearErrors(): Job = viewModelScope.launch {
        // Posting an empty list rather than null keeps errors non-null for observers.
        _errors.postValue(emptyList())
    }

    fun clearMessage(): Job = viewModelScope.launch {
        // Posts null so observers can tell that the shown message has been consumed.
        _message.postValue(null)
    }

    /**
     * Pushes three kinds of local data in a fixed order: assessments, notes, then sessions. Each
     * push is skipped when there is nothing local, and a success deletes the local copies. A 401
     * stops the whole sync at once. Other errors are collected and the next push still runs.
     */
    fun syncPlan(syncOptions: SyncOptions): Job = viewModelScope.launch {
        Timber.i("Doing a sync... $syncOptions")
        // Collects non-401 failures so they can be posted together at the end of whichever path
        // finishes the sync.
        var errors: MutableList<String> = mutableListOf<String>()

        _isSyncing.postValue(true)

        //Try to post any unsynced data
        val localAssessments = assessmentRepo.getAllLocal()
        if (localAssessments.isNotEmpty()) {
            Timber.i("localAssessments to sync: %s", localAssessments.size)
            val result = syncRepository.postAssessments(localAssessments)
            when (result.status) {
                Resource.Status.SUCCESS -> {
                    Timber.i("Successfully posted local assessment data... clearing local...")
                    //update records in room so we don't post them next time...
                    assessmentRepo.deleteAllLocal()
                }

                // A 401 is detected by searching the message text for "401". For example, a
                // message reading "HTTP 401 Unauthorized" ends the sign-in, while "HTTP 500" is
                // only collected.
                Resource.Status.ERROR -> {
                    Timber.e(result.message)
                    //check if we are 401 unauthorized
                    if (result.message != null && result.message.contains("401")) {
                        _message.postValue(authExpiredMessage)
                        _isLoggedIn.postValue(false)
                        _isSyncing.postValue(false)
                        // Returns before errors is posted, so only the auth message reaches the UI
                        // on this path.
                        return@launch
                    } else {
                        errors.add("Assessment sync error: ${result.message}")
                    }
                }

                else -> {}
            }
        }

        // Runs even if the assessment push failed with a non-401 error, so notes can still be
        // uploaded.
        val localNotes = noteRepo.getAllLocal()
        if (localNotes.isNotEmpty()) {
            Timber.i("We have local notes to sync... %s", localNotes.size)
            val result = syncRepository.postNotes(localNotes)
            when (result.status) {
                Resource.Status.SUCCESS -> {
                    Timber.i("Successfully posted local notes data... clearing local...")
                    //update records in room so we don't post them next time...
                    noteRepo.deleteAllLocal()
                }

                Resource.Status.ERROR -> {
                    Timber.e(result.message)
                    //check if we are 401 unauthorized
                    if (result.message != null && result.message.contains("401")) {
                        _message.postValue(authExpiredMessage)
                        _isLoggedIn.postValue(false)
                        _isSyncing.postValue(false)
                        return@launch
                    } else {
                        errors.add("Notes sync error: ${result.message}")
                    }
                }

                else -> {}
            }
        }

        // On success only ended local sessions are deleted, so an active local session stays in
        // place for later use.
        val localSessions = userRepo.getAllLocalSessions()
        if (localSessions.isNotEmpty()) {
            Timber.i("We have some local sessions to sync... %s", localSessions.size)
            val result = syncRepository.postSessions(localSessions)
            when (result.status) {
                Resource.Status.SUCCESS -> {
                    Timber.i("Successfully posted local sessions data... clearing local...")
                    //update records in room so we don't post them next time...
                    userRepo.deleteAllEndedLocalSessions()
                }

                Resource.Status.ERROR -> {
                    Timber.e(result.message)
                    //check if we are 401 unauthorized
                    if (result.message != null && result.message.contains("401")) {
                        _message.postValue(authExpiredMessage)
                        _isLoggedIn.postValue(false)
                        _isSyncing.postValue(false)
                        return@launch
                    } else {
                        errors.add("Session sync error: ${result.message}")
                    }
                }

                else -> {}
            }
        }

        //ok, if doSignOut is true, we won't do any more local/remote syncing
        if (syncOptions.doSignOutAfter) {
            // The sign-out path posts errors and ends the login without pulling the plan, so
            // pushed data is never followed by a remote overwrite here.
            Timber.i("Signing user out after successful sync...")
            _isSyncing.postValue(false)
            _errors.postValue(errors)
            _isLoggedIn.postValue(false)

            //don't clear the errors list, allow it to stay in-place so they can show alert after sync
            refreshUI()
            _isSyncing.postValue(false)
            _errors.postValue(errors)
            return@launch
        }


        //no errors... ok safe to proceed to get the sync plan and overwrite local data
        if (errors.isNotEmpty()) {
            //we have errors to show, so don't do sync right now...
            //unsyncable local data would get overritten by the sync plan so don't do it now...
            refreshUI()
            // Posts whatever was collected; refreshUI was launched just before and is not awaited.
            _isSyncing.postValue(false)
            _errors.postValue(errors)
            return@launch
        }


        // The key is read again here, after the pushes, so it reflects the session as it stands at
        // this point.
        val sessionKey: String? = session.value?.key
        val syncResult = syncRepository.syncPlan(sessionKey)

        when (syncResult.status) {
            // Success only sets a message; errors stays empty unless an earlier step added to it,
            // which cannot happen on this path.
            Resource.Status.SUCCESS -> {
                Timber.i("syncResult SUCCESS!")
                _message.postValue("Sync successful")
            }

            // A non-401 plan error is added to errors, which the activity shows.
            Resource.Status.ERROR -> {
                Timber.e("Error: %s", syncResult.message)
                //check if we are 401 unauthorized
                if (syncResult.message != null && syncResult.message.contains("401")) {
                    _message.postValue(authExpiredMessage)
                    _isLoggedIn.postValue(false)
                    _isSyncing.postValue(false)
                    return@launch
                } else {
                    errors.add("Sync plan error: ${syncResult.message}")
                }
            }

            else -> {}
        }

        // Reached after a successful plan or a non-401 plan error; errors may be empty, and
        // observers then receive an empty list.
        refreshUI()
        _isSyncing.postValue(false)
        _errors.postValue(errors)
    }

    /**
     * Records a session for this user under the given key; the result reaches the session LiveData
     * only through the repository.
     */
    fun startSession(sessionKey: String): Job = viewModelScope.launch {
        userRepo.startSession(loggedInUserId, sessionKey)
    }

    /**
     * Loads key children and then all children for this user in sequence with the current session
     * key, and posts each list as it arrives.
     */
    fun refreshUI(): Job = viewModelScope.launch {
        Timber.i("Refreshing UI...")
        val sessionKey: String? = session.value?.key

        _keyChildren.postValue(
            syncRepository.keyChildOverviewsForTherapist(
                loggedInUserId,
                sessionKey
            )
        )
        _allChildren.postValue(
            syncRepository.allChildOverviewsForTherapist(
                loggedInUserId,
                sessionKey
            )
        )
    }
}
