/*
 * Backs the classroom screen. On construction it takes the logged-in user, session and
 * classroom-data DAOs from TenantDatabase, using the view model's own scope, and wires them into a
 * SyncRepository and a UserRepository. It also holds a one-shot navigation event: a click stores a
 * child id, the screen navigates, then calls onChildDetailNavigated to clear it. The nested
 * Factory exists because the default provider cannot pass the application and user id to the
 * constructor.
 */
package org.fennozo.android.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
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
import org.fennozo.android.data.repository.SyncRepository
import org.fennozo.android.data.repository.UserRepository
import timber.log.Timber

/**
 * View model for classroom screen
 */
class ClassroomViewModel(
  application: Application,
  val loggedInUserId: Int
) : AndroidViewModel(application) {

  /**
   * Both repositories are vals with no initialiser, so Kotlin requires the init block to assign
   * each exactly once.
   */
  private val userRepo: UserRepository
  private val syncRepository: SyncRepository

  init {
    Timber.i("init...")
    // Every DAO comes from TenantDatabase.getDatabase called with the same application and
    // viewModelScope.
    val loggedInUserDao: LoggedInUserDao =
      TenantDatabase.getDatabase(application, viewModelScope).loggedInUserDao()
    val childDao: ChildDao = TenantDatabase.getDatabase(application, viewModelScope).childDao()
    val childrenTherapistDao: ChildrenTherapistDao =
      TenantDatabase.getDatabase(application, viewModelScope).childrenTherapistDao()
    val goalDao: GoalDao = TenantDatabase.getDatabase(application, viewModelScope).goalDao()
    val noteDao: NoteDao = TenantDatabase.getDatabase(application, viewModelScope).noteDao()
    val objectiveDao: ObjectiveDao = TenantDatabase.getDatabase(application, viewModelScope).objectiveDao()
    val skillDao: SkillDao = TenantDatabase.getDatabase(application, viewModelScope).skillDao()
    val stepDao: StepDao = TenantDatabase.getDatabase(application, viewModelScope).stepDao()
    val topicCategoryDao: TopicCategoryDao =
      TenantDatabase.getDatabase(application, viewModelScope).topicCategoryDao()
    val topicDao: TopicDao = TenantDatabase.getDatabase(application, viewModelScope).topicDao()
    val assessmentDao: AssessmentDao =
      TenantDatabase.getDatabase(application, viewModelScope).assessmentDao()
    val sessionDao: SessionDao = TenantDatabase.getDatabase(application, viewModelScope).sessionDao()

    // SyncRepository receives the ten classroom DAOs and the database itself; the argument order
    // must match its constructor.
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
    // UserRepository only needs the logged-in user and session DAOs.
    userRepo = UserRepository(loggedInUserDao, sessionDao)
    refreshDataFromNetwork()
  }


  private fun refreshDataFromNetwork() = viewModelScope.launch {


  }

  /**
   * Kotlin runs initialisers and init blocks in textual order, so this field is not yet set while
   * the init block above runs.
   */
  private val _navigateToChildDetail = MutableLiveData<Int?>()
  val navigateToChildDetail: MutableLiveData<Int?>
    get() = _navigateToChildDetail

  /**
   * Observers receive the clicked id; for example, clicking child 7 emits 7.
   */
  fun onChildOverviewClicked(childId: Int) {
    _navigateToChildDetail.value = childId
  }

  /**
   * Clearing to null after navigating stops a re-attached observer from navigating to the same
   * child again.
   */
  fun onChildDetailNavigated() {
    _navigateToChildDetail.value = null
  }

  class Factory(
    val app: Application,
    val loggedInUserId: Int
  ) : ViewModelProvider.Factory {
    /**
     * The cast to T cannot be checked because of type erasure; the isAssignableFrom test guards
     * it.
     */
    @Suppress("unchecked_cast")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
      if (modelClass.isAssignableFrom(ClassroomViewModel::class.java)) {
        return ClassroomViewModel(app, loggedInUserId) as T
      }
      // Any class that the check rejects fails with IllegalArgumentException.
      throw IllegalArgumentException("Unable to construct viewmodel")
    }
  }
}
