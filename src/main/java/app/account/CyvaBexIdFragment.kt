package app.account

import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider

import com.zenrimex.cyvabex.base.BaseNavFragment

import app.util2.KeyboardUtil

abstract class CyvaBexIdFragment(layoutResId: Int) : BaseNavFragment(layoutResId) {

    /**
     * Scoped to the activity, so sibling signup fragments share one SignupViewModel.
     */
    val viewModel by lazy { createViewModel() }

    /** The view model in the getter form that the pick-id screen calls. */
    @JvmName("obtainViewModel")
    fun getViewModel(): SignupViewModel = viewModel

    private fun createViewModel() = ViewModelProvider(requireActivity()).get(SignupViewModel::class.java)

    fun lookupCyvaBexId(cyvaBexId: String) {
        io.reactivex.rxjava3.core.Observable.just(cyvaBexId)
        .doOnNext { navigateToSignUp(cyvaBexId, it) }
        .doOnSubscribe { KeyboardUtil.hideKeyboard(requireContext()) }
        .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW)).subscribe()
    }

    /** lookupCyvaBexId under the name that the pick-id screen's continue calls. */
    fun submitCyvaBexId(cyvaBexId: String) = lookupCyvaBexId(cyvaBexId)

    private fun navigateToSignUp(cyvaBexId: String, lookupResult: String) {
        with(viewModel) {
            setCyvaBexId(cyvaBexId)
            // The account id is the CyvaBex id itself, typed as "username".
            setAccountType("username")
            setAccountId(cyvaBexId)
            setRandomCyvaBexId(isNewUser())
        }
        navigate(getNextDestinationId(), bundleOf("arg_from" to "signup"))
    }

    abstract fun isNewUser(): Boolean

    abstract fun getNextDestinationId(): Int
}
