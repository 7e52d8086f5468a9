/*
 * Shows one child's assessment steps for a topic category. The screen reads the child id and topic
 * category id from navigation arguments in onCreateView. In onActivityCreated it asks the
 * activity-scoped MainViewModel to load that data and then observes the view model's LiveData.
 * Observers fill the header with the name, counts, a tinted coverage percentage and a Glide-loaded
 * avatar, and they pass the step list to the adapter. Taps and long presses on a row become
 * increase or decrease calls to updateAssessment. The note button stores the row in the view model
 * and then opens NoteEditorFragment as a dialog.
 */
package org.fennozo.android

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers

import org.fennozo.android.data.api.AppApiClient
import org.fennozo.android.data.domain.ChildOverview
import org.fennozo.android.data.domain.Constants
import org.fennozo.android.data.domain.TopicSkillGoalStepAssessment
import org.fennozo.android.data.model.SessionLocal
import org.fennozo.android.data.util.Colour
import org.fennozo.android.ui.AssessmentsAdapter
import org.fennozo.android.ui.MainViewModel

import timber.log.Timber

class AssessmentFragment : Fragment(),
    AssessmentsAdapter.AssessmentClickListener,
    AssessmentsAdapter.NoteAddEditListener {

    private val viewModel: MainViewModel by activityViewModels() //shared with activity
    private lateinit var childName: TextView
    private lateinit var childAssessment: TextView
    private lateinit var childSteps: TextView
    private lateinit var totalAssessedSteps: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var viewAdapter: AssessmentsAdapter
    private lateinit var viewManager: RecyclerView.LayoutManager
    private lateinit var childImage: ImageView
    /**
     * Nullable rather than lateinit so onDestroyView can drop them; they are only non-null between
     * onCreateView and onDestroyView.
     */
    private var emptyListMessage: TextView? = null
    private var childFlagCount: TextView? = null
    private val safeArgs: AssessmentFragmentArgs by navArgs()

    /**
     * These keep the -1 and empty defaults until onCreateView copies the navigation arguments.
     * onActivityCreated depends on that copy having happened first.
     */
    private var mChildId: Int = -1
    private var mTopicCategoryId: Int = -1
    private var mTopicCategory: String = ""

    companion object {
        fun newInstance() = AssessmentFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.i("onCreate...")
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val localView = inflater.inflate(R.layout.fragment_assessment, container, false)
        mChildId = safeArgs.childId
        mTopicCategory = safeArgs.topicCategory
        mTopicCategoryId = safeArgs.topicCategoryId

        //View references
        childName = localView.findViewById(R.id.child_name)
        childImage = localView.findViewById(R.id.child_image)
        childAssessment = localView.findViewById(R.id.child_progress)
        childSteps = localView.findViewById(R.id.child_steps_count)
        totalAssessedSteps = localView.findViewById(R.id.child_assessments_count)
        childFlagCount = localView.findViewById(R.id.child_objectives_flagged_count)
        emptyListMessage = localView.findViewById(R.id.child_assessment_steps_empty)
        viewManager = LinearLayoutManager(activity)
        // The adapter starts empty and gets its rows later through setItems from the
        // selectedChildAssessmentData observer. The fragment passes itself as both the click
        // listener and the note listener.
        viewAdapter = AssessmentsAdapter(emptyList(), this, this)

        recyclerView = localView.findViewById<RecyclerView>(R.id.child_assessments_rv).apply {
            layoutManager = viewManager
            adapter = viewAdapter
        }

        return localView
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.i("onActivityCreated... : %s", safeArgs)

        // The load uses the ids copied in onCreateView, which runs before onActivityCreated in the
        // fragment lifecycle.
        viewModel.loadAssessmentDataForChildAndTopic(mChildId, mTopicCategoryId)
        setUpObservers()
    }

    private fun setChildOverview(child: ChildOverview) {
        Timber.i("setChildOverview...")
        childName.text = "${child.firstName} ${child.lastName}"
        childSteps.text = child.totalSteps.toString()
        // The view is non-null here because observers are bound to viewLifecycleOwner and the
        // field is cleared only in onDestroyView.
        childFlagCount!!.text = child.totalFlaggedObjectives.toString()
        totalAssessedSteps.text = child.totalAssessmentsCombined.toString()

        //Assessment coverage/progress
        val asText = "%.0f".format(child.assessmentCoverage * 100.0f)
        childAssessment.text = "$asText%"

        //Interpolated Colour Tint between red and green
        val progressTextColour: Int =
            Colour.interpColour(child.assessmentCoverage,
                Colour.red,
                Colour.green)
        childAssessment.setTextColor(progressTextColour)


        val imgUrl = child.imageUrl
        // A null or blank URL skips the network request and loads only the placeholder.
        if (!imgUrl.isNullOrBlank()) {
            // Wrapping the URL in GlideUrl adds the auth-token header to the image request itself.
            val imgUrlGlide = GlideUrl(
                imgUrl, object : Headers {
                    override fun getHeaders(): Map<String, String> {
                        return mapOf("auth-token" to AppApiClient.AUTH_TOKEN)
                    }
                }
            )
            // run returns the configured request builder, and into is called on that result. If
            // the load fails, the error placeholder is shown, also circle-cropped.
            Glide.with(this).run {
                load(imgUrlGlide)
                    .error(R.drawable.ic_child_placeholder)
                    .circleCrop()
            }.into(childImage)
        } else {
            Glide.with(this).run {
                load(R.drawable.ic_child_placeholder)
                    .circleCrop()
            }.into(childImage)
        }
    }

    private fun setUpObservers() {
        Timber.i("setUpObservers...")

        // Observers are tied to viewLifecycleOwner, so they stop delivering once the view is
        // destroyed and are added again on the next onActivityCreated.
        viewModel.selectedChild.observe(viewLifecycleOwner, { //selectedChild is LiveData of non-nullable ChildOverview
            Timber.i("selectedChild change observed! %s", it)
            setChildOverview(it)
        })

        viewModel.selectedChildAssessmentData.observe(viewLifecycleOwner, { data ->
            Timber.i("viewModel.selectedChildAssessmentData.observe... ")
            // setItems runs in both branches, so an empty result also clears any rows already
            // shown.
            if (data.isEmpty()) {
                emptyListMessage?.visibility = View.VISIBLE
            } else {
                emptyListMessage?.visibility = View.GONE
            }
            viewAdapter.setItems(data)
        })

        // Every session change, including a change to null, triggers a full refreshUI.
        viewModel.session.observe(viewLifecycleOwner, Observer<SessionLocal?> { newSession ->
            Timber.i("newSession: $newSession")
            viewModel.refreshUI()
        })

    }

    override fun onDestroyView() {
        Timber.i("onDestroyView...")
        // The fragment can outlive its view, so the adapter and the nullable views are released
        // here. The lateinit views are reassigned on the next onCreateView.
        recyclerView.adapter = null
        emptyListMessage = null
        childFlagCount = null
        super.onDestroyView()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // The sync and new-session actions are hidden whenever this screen prepares the options
        // menu.
        menu.findItem(R.id.action_sync).apply { isVisible = false }
        menu.findItem(R.id.action_new_session).apply { isVisible = false }
    }

    /**
     * Tap and long press differ only in actionType, an increase here and a decrease below; the grade
     * passes through unchanged.
     */
    override fun onAssessmentClick(
        gradeType: Int,
        data: TopicSkillGoalStepAssessment) {
        Timber.i("onAssessmentClick... %s, %s", gradeType, data)
        viewModel.updateAssessment(
            actionType = Constants.ASSESSMENT_ACTION_INCREASE,
            gradeType = gradeType,
            data = data)
    }

    override fun onAssessmentLongClick(
        gradeType: Int,
        data: TopicSkillGoalStepAssessment) {
        Timber.i("onAssessmentLongClick... %s, %s", gradeType, data)

        viewModel.updateAssessment(
            actionType = Constants.ASSESSMENT_ACTION_DECREASE,
            gradeType = gradeType,
            data = data)
    }

    /**
     * The row is stored in the shared view model before the dialog is shown. If the fragment is no
     * longer attached to an activity, nothing opens.
     */
    override fun onNoteAddEditClick(data: TopicSkillGoalStepAssessment) {
        Timber.i("onNoteAddEditClick... %s", data)
        viewModel.setNoteData(data)
        val noteEditorFr: NoteEditorFragment = NoteEditorFragment.newInstance()
        activity?.let {
            noteEditorFr.show(it.supportFragmentManager, NoteEditorFragment.TAG)
        }
    }

}
