/*
 * Shows a classroom's children in a RecyclerView that is fed by LiveData from the activity-scoped
 * MainViewModel, and lets the user mark a child absent or present from a popup menu. onCreate must
 * run before onCreateView, because it loads the auth token, user id and para-pro flag from shared
 * preferences, and setupRecyclerView needs the token to build the adapter. The para-pro flag
 * decides whether the full roster or only the key children reach the adapter. BACK is intercepted
 * so that the activity finishes only on a second press within a time window.
 */
package org.fennozo.android.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.fennozo.android.ChildrenListAdapter
import org.fennozo.android.R
import org.fennozo.android.data.domain.ChildOverview
import timber.log.Timber

class ClassroomFragment : Fragment(), ChildrenListAdapter.ChildItemMenuClickListener {

    /**
     * Scoped to the host activity, so this fragment shares one MainViewModel with it and keeps it
     * when the fragment's view is rebuilt.
     */
    private val viewModel: MainViewModel by activityViewModels()

    private var childrenListAdapter: ChildrenListAdapter? = null

    /**
     * Saved to and restored from the instance state under KEY_LAYOUT_MANAGER.
     */
    private var currentLayoutManagerType: LayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER
    private var mLayoutManager: RecyclerView.LayoutManager? = null


    private var recyclerView: RecyclerView? = null
    private var syncProgressBar: ProgressBar? = null
    private var emptyListMessage: TextView? = null

    private val KEY_LAYOUT_MANAGER = "layoutManager"

    private var AUTH_TOKEN : String? = null
    private var USER_ID : Int = -1
    /**
     * The default of true also applies when the preference is missing, which means only key
     * children are shown.
     */
    private var USER_IS_PARA_PRO : Boolean = true

    // These are used to support "Press BACK again to exit" functionality
    private var isBackPressedOnce : Boolean = false
    private var lastBackPressAt : Long = 0
    private val maxBackPressDelta : Long = 500
    /**
     * This is the window in milliseconds for the second BACK press; a press at 3000 ms after the
     * first exits, and a press at 6000 ms starts the cycle over.
     */
    private val minBackPressDelta : Long = 5000

    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.i( "onCreate...")
        setHasOptionsMenu(true)
        super.onCreate(savedInstanceState)
        activity?.let {
            val sharedPref = it.getSharedPreferences(
                getString(R.string.shared_pref_file_key), Context.MODE_PRIVATE
            )
            if (sharedPref != null) {
                // If the key is absent, this stores the four-character string "null", not a Kotlin
                // null.
                AUTH_TOKEN = sharedPref.getString(getString(R.string.shared_pref_auth_token), "null")
                USER_ID = sharedPref.getInt(getString(R.string.shared_pref_user_id), -1)
                USER_IS_PARA_PRO = sharedPref.getBoolean(getString(R.string.shared_pref_user_is_parapro), true)

            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Timber.i("onCreateView...")
        val rootView = inflater.inflate(R.layout.fragment_classroom, container, false)
        // This must follow onCreate, because the adapter is built from AUTH_TOKEN.
        setupRecyclerView(rootView)

        syncProgressBar = rootView.findViewById(R.id.sync_progress_bar)
        emptyListMessage = rootView.findViewById(R.id.classroom_empty_message)


        setupObservers()


        // Intercept BACK so that a second press within minBackPressDelta is needed to exit.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            Timber.i("onBackPressedDispatcher callback...")
            // A stale first press resets the flag, so the press below counts as a new first press
            // and shows the toast again.
            if ((System.currentTimeMillis() - lastBackPressAt)  > minBackPressDelta) {
                isBackPressedOnce = false
            }
            if (!isBackPressedOnce) {
                isBackPressedOnce = true
                lastBackPressAt = System.currentTimeMillis()
                Toast.makeText(context, "Press back again to exit.", Toast.LENGTH_LONG).show()
            } else {
                Timber.i("isBackPressedOnce: true, lets exit...")
                activity?.finish()
            }
        }


        // Only the field is set here, after setupRecyclerView has already reset it to
        // LINEAR_LAYOUT_MANAGER.
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            currentLayoutManagerType = savedInstanceState
                .getSerializable(KEY_LAYOUT_MANAGER) as LayoutManagerType
        }

        return rootView
    }


    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        // Save currently selected layout manager.
        currentLayoutManagerType?.let {
            savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, it)
        }
        super.onSaveInstanceState(savedInstanceState)
    }



    /*
    Pass the view model's children lists to the adapter and reflect the sync state
     */
    private fun setupObservers() {
        Timber.i("setupObservers...")
        // Monitor the full class roster (allChildren) to populate the adapter
        viewModel.allChildren.observe(viewLifecycleOwner, Observer { children ->
            children?.let {
                // Any non-null list hides the message, even an empty one.
                emptyListMessage?.visibility = View.GONE
                Timber.i("viewModel.allChildren Observer callback setChildren...")
                // Non-para-pro users get the full roster; para-pro users get only the list from
                // the keyChildren observer below.
                if (USER_IS_PARA_PRO == false){
                    childrenListAdapter?.setChildren(it)
                } else {
                    Timber.i("User is parapro, not setting all children...")
                }

            }
        })
        // Monitor the "Key Children" list to populate the adapter
        viewModel.keyChildren.observe(viewLifecycleOwner, Observer { children ->
            children?.let {
                emptyListMessage?.visibility = View.GONE
                Timber.i("viewModel.keyChildren Observer callback setChildren...")
                childrenListAdapter?.setKeyChildren(it)
            }
        })

        // Monitor sync state to show/hide the progress bar
        viewModel.isSyncing.observe(viewLifecycleOwner, Observer { isSyncing ->
            syncProgressBar?.visibility = if (isSyncing) View.VISIBLE else View.GONE
        })
    }
    private fun setupRecyclerView(view: View) {
        Timber.i("setupRecyclerView...")
        mLayoutManager = LinearLayoutManager(activity)
        currentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER
        // AUTH_TOKEN is asserted non-null, so this throws if onCreate had no activity to read
        // preferences from. Passing this as the listener routes item clicks to onItemClick.
        childrenListAdapter = ChildrenListAdapter(AUTH_TOKEN!!, this)

        recyclerView = view.findViewById<RecyclerView>(R.id.children_list_rv).apply {
            // This tells the RecyclerView that adapter changes never alter its own size, so it can
            // skip re-measuring.
            setHasFixedSize(true)
            layoutManager = mLayoutManager
            adapter = childrenListAdapter
        }

    }

    /**
     * The fragment can outlive its view, so view-bound references are dropped here and the adapter
     * is detached from the RecyclerView.
     */
    override fun onDestroyView() {
        Timber.i( "onDestroyView...")
        mLayoutManager = null
        childrenListAdapter = null
        recyclerView?.adapter = null
        recyclerView = null
        super.onDestroyView()
    }

    private fun setRecyclerViewLayoutManager(layoutManagerType: LayoutManagerType) {
        Timber.i("setRecyclerViewLayoutManager...")
        var scrollPosition = 0

        // If a layout manager has already been set, get current scroll position.
        if (recyclerView?.layoutManager != null) {
            Timber.i("recyclerView.layoutManager != null... setting saving scroll position...?")
            // The cast works for both types because GridLayoutManager extends LinearLayoutManager.
            scrollPosition = (recyclerView?.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
        }

        when (layoutManagerType) {
            LayoutManagerType.GRID_LAYOUT_MANAGER -> {
                Timber.i("setting grid layout manager")
                // Two columns.
                mLayoutManager = GridLayoutManager(activity, 2)
                currentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER
            }
            LayoutManagerType.LINEAR_LAYOUT_MANAGER -> {
                Timber.i("setting linear layout manager")
                mLayoutManager = LinearLayoutManager(activity)
                currentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER
            }
        }

        Timber.i("layoutManager = this.layoutManager??")
        recyclerView?.apply {
            setLayoutManager(mLayoutManager)
            // This restores the first fully visible item from the previous manager, so switching
            // layouts keeps roughly the same place in the list.
            scrollToPosition(scrollPosition)
        }
    }

    /**
     * This only logs and then defers to the base class.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        Timber.i( "onActivityCreated...")
        super.onActivityCreated(savedInstanceState)
    }


    // Shows a popup menu for marking the child absent or present.
    override fun onItemClick(view: View, child: ChildOverview) {
        Timber.i("onItemClick... ${child.id}")
        // The popup is anchored to the clicked item view.
        var popup = PopupMenu(activity, view)
        popup.inflate(R.menu.child_extra_popup_menu)
        activity?.apply {
            val sharedPref = this.getSharedPreferences(
                getString(R.string.shared_pref_file_key), Context.MODE_PRIVATE
            ) ?: return@apply

            // Pull the sessionKey from the current session
            val sessionKey = viewModel.session.value?.key

            // Only the opposite action remains, so an absent child offers only "present" and a
            // present child offers only "absent".
            if (child.isAbsent) {
                popup.menu.removeItem(R.id.mark_child_absent)
            } else {
                popup.menu.removeItem(R.id.mark_child_present)
            }

            popup.setOnMenuItemClickListener { item ->
                Timber.i("onMenuItemClick...")
                when (item.itemId) {
                    R.id.mark_child_absent -> {
                        Timber.i("Mark child absent... ${child}")
                        viewModel.setChildAbsent(sessionKey, child, true)
                    }
                    R.id.mark_child_present -> {
                        Timber.i("Mark child present... ${child}")
                        viewModel.setChildAbsent(sessionKey, child, false)
                    }
                }
                // Returns true for any item, so the click counts as handled.
                true
            }
            popup.show()
        }

    }

    /**
     * This is Serializable because Kotlin enums are, which is what lets it go into the Bundle in
     * onSaveInstanceState.
     */
    enum class LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    companion object {
        fun newInstance(): ClassroomFragment {
            return ClassroomFragment()
        }
    }
}
