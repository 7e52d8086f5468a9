/*
 * Builds one child's detail screen from the activity-scoped MainViewModel. It reads childId from
 * the fragment arguments, asks the view model to load that child, and then fills the screen as the
 * view model's LiveData emits. Each selectedChild emission rewrites the header through
 * setChildOverview. Each selectedChildTopics emission refills the TopicsAdapter, which starts out
 * empty. Both observers are bound to viewLifecycleOwner, so they stop with this view even though
 * the view model lives on with the activity.
 */
package org.fennozo.android

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import org.fennozo.android.data.api.AppApiClient
import org.fennozo.android.data.domain.ChildOverview
import org.fennozo.android.data.util.Colour
import org.fennozo.android.ui.MainViewModel
import org.fennozo.android.ui.TopicsAdapter
import timber.log.Timber

/**
 * One child's overview and topics; a topic leads on to AssessmentFragment. childId comes from the
 * arguments ClassroomFragmentDirections puts there (childName titles the screen).
 */
class ChildDetailFragment : Fragment() {

    /**
     * The view model outlives this fragment's view, which is why the observers below use
     * viewLifecycleOwner rather than the fragment itself.
     */
    private val viewModel: MainViewModel by activityViewModels() //shared with activity

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val localView = inflater.inflate(R.layout.fragment_child_detail, container, false)
        // A missing arguments bundle and a missing key both give -1, and that value is passed on
        // unchanged to the adapter and to loadChildDetails.
        val childId = arguments?.getInt("childId", -1) ?: -1
        // The adapter holds childId beside its rows; its rows come only from the
        // selectedChildTopics observer below.
        val topicsAdapter = TopicsAdapter(emptyList(), childId)
        localView.findViewById<RecyclerView>(R.id.child_topics_rv).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = topicsAdapter
        }

        // The load is started before the observers are attached; its results reach the screen only
        // through selectedChild and selectedChildTopics.
        viewModel.loadChildDetails(childId)
        viewModel.selectedChild.observe(viewLifecycleOwner, Observer { child ->
            Timber.i("selectedChild change observed! %s", child)
            setChildOverview(localView, child)
        })
        viewModel.selectedChildTopics.observe(viewLifecycleOwner, Observer { topics ->
            topicsAdapter.setItems(topics)
        })
        return localView
    }

    private fun setChildOverview(view: View, child: ChildOverview) {
        view.findViewById<TextView>(R.id.child_name).text = "${child.firstName} ${child.lastName}"
        view.findViewById<TextView>(R.id.child_steps_count).text = child.totalSteps.toString()
        view.findViewById<TextView>(R.id.child_assessments_count).text =
            child.totalAssessmentsCombined.toString()
        view.findViewById<TextView>(R.id.child_objectives_flagged_count).text =
            child.totalFlaggedObjectives.toString()
        view.findViewById<TextView>(R.id.child_progress).apply {
            // Coverage is a fraction that is scaled to a percentage and rounded to no decimals,
            // and %% prints a literal percent sign: 0.2 gives 20.0, shown as "20%".
            text = "%.0f%%".format(child.assessmentCoverage * 100.0f)
            // Colour.interpColour gets the same fraction, with red and green as its two ends.
            setTextColor(Colour.interpColour(child.assessmentCoverage, Colour.red, Colour.green))
        }
        // Same image request as the assessment screen: the auth-token header, the placeholder
        // when there is no URL or the load fails.
        val imgUrl = child.imageUrl
        // A null, empty or whitespace-only URL makes no network request and loads the bundled
        // placeholder directly.
        val request = if (imgUrl.isNullOrBlank()) {
            Glide.with(this).load(R.drawable.ic_child_placeholder)
        } else {
            // The Headers lambda reads AppApiClient.AUTH_TOKEN when Glide asks for the headers, so
            // it uses the token LoginActivity set after sign-in.
            Glide.with(this).load(GlideUrl(imgUrl, Headers { mapOf("auth-token" to AppApiClient.AUTH_TOKEN) }))
                .error(R.drawable.ic_child_placeholder)
        }
        // Both branches share the circular crop and the same target ImageView.
        request.circleCrop().into(view.findViewById<ImageView>(R.id.child_image))
    }
}
