/*
 * Shows the objectives screen by inflating its layout in onCreateView, then, once the host
 * activity has been created, obtains an ObjectivesViewModel scoped to this fragment, so the same
 * instance is returned again after a configuration change.
 */
package org.fennozo.android

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

class ObjectivesFragment : Fragment() {

    companion object {
        fun newInstance() = ObjectivesFragment()
    }

    private lateinit var viewModel: ObjectivesViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.objectives_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(ObjectivesViewModel::class.java)
    }

}
