/*
 * Shows a splash screen with a version label and, unless the "showProgress" argument is false, a
 * progress text and bar. The view binding is created in onCreateView and released in
 * onDestroyView, which also drops the observers on the activity-scoped InitViewModel's state.
 * While observed, each init state update hides the bar once initialization leaves the
 * INITIALIZING, CREATING_KEYSTORE and ACTIVATING states.
 */
package com.milalia.eptt.android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import app.binding.AbstractSplashBinding
import com.milalia.eptt.android.di.base.BaseFragment
import com.milalia.eptt.android.viewState.ViewState
import com.milalia.eptt.android.viewmodel.InitViewModel

class SplashFragment : BaseFragment(ViewState.SplashViewState.INSTANCE) {
    /**
     * Scoped to the activity, so this fragment sees the same init state as other users of the
     * activity's view model.
     */
    val initViewModel: InitViewModel by activityViewModels { viewModelFactory }

    lateinit var binding: AbstractSplashBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = AbstractSplashBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onDestroyView() {
        binding.unbind()
        // Observers are removed by viewLifecycleOwner, the same owner they were registered with in
        // onViewCreated.
        initViewModel.state.removeObservers(viewLifecycleOwner)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.versionText.text = getVersionLabel()
        // A missing arguments bundle and a missing key both default to showing progress.
        val showProgress: Boolean = arguments?.getBoolean("showProgress", true) ?: true
        binding.progressText.visibility = if (showProgress) View.VISIBLE else View.GONE
        binding.progressBar.visibility = if (showProgress) View.VISIBLE else View.GONE
        // After this, only progressBar follows the init state, and only when
        // showProgress is true.
        initViewModel.state.observe(viewLifecycleOwner) { initState ->
            // Keep the progress bar up while initialization is still running
            val busy = when (initState.state) {
                InitViewModel.InitState.State.INITIALIZING,
                InitViewModel.InitState.State.CREATING_KEYSTORE,
                InitViewModel.InitState.State.ACTIVATING -> true
                else -> false
            }
            binding.progressBar.visibility = if (busy && showProgress) View.VISIBLE else View.GONE
        }
    }

    companion object
}
