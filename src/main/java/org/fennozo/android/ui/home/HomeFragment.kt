/*
 * Shows text from HomeViewModel's LiveData and makes the back button exit only on a double press.
 * The callback added in onCreate keeps a flag and the time of the last press. It finishes the
 * activity only on a second press inside the window.
 */
package org.fennozo.android.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import org.fennozo.android.R
import timber.log.Timber

class HomeFragment : Fragment() {

    private lateinit var homeViewModel: HomeViewModel

    private val maxBackPressDelta = 500L

    /**
     * A press more than 5000 ms after the last press starts over instead of exiting.
     */
    private val minBackPressDelta = 5000L

    private var isBackPressedOnce: Boolean = false

    private var lastBackPressAt = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.i("onCreate...")
        super.onCreate(savedInstanceState)
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            Timber.i("onBackPressedDispatcher callback...")
            val currentTime = System.currentTimeMillis()
            // Example: the first press always passes this check, since lastBackPressAt starts at
            // 0, so it sets the flag and shows the toast. A press 3000 ms later finishes the
            // activity. One 6000 ms later resets the flag and shows the toast again.
            if ((currentTime - lastBackPressAt) > minBackPressDelta) {
                isBackPressedOnce = false
            }
            if (isBackPressedOnce) {
                Timber.i("isBackPressedOnce: true, lets exit...")
                activity!!.finish()
            } else {
                isBackPressedOnce = true
                lastBackPressAt = System.currentTimeMillis()
                Toast.makeText(context, "Press back again to exit.", Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        homeViewModel =
                ViewModelProviders.of(this).get(HomeViewModel::class.java)
        val root = inflater.inflate(R.layout.fragment_home, container, false)
        val textView: TextView = root.findViewById(R.id.text_home)
        // viewLifecycleOwner stops the updates once the view is destroyed.
        homeViewModel.text.observe(viewLifecycleOwner, Observer {
            textView.text = it
        })
        return root

    }
}
