/*
 * Creates a group from the people passed in the arguments and the name typed in the input, then
 * opens a support chat for the new group. Throttled clicks on the next button start the request,
 * and each subscription is disposed when the view is destroyed. While the request runs, the button
 * shows loading, the input is disabled and back presses are consumed. A failed request ends
 * quietly and restores the controls.
 */
package com.zenrimex.cyvabex.ui.group

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.os.BundleCompat
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.db.ServerGroup
import com.zenrimex.cyvabex.im.ChatSupportFragment
import com.zenrimex.cyvabex.model.Person
import databinding.FragmentSupportGroupNewBinding
import io.reactivex.rxjava3.core.Observable
import account.ViewClickObservables
import app.res.ResourceIds2
import io.reactivex.rxjava3.disposables.Disposable
import app.util2.BackgroundUtils
import app.util2.GroupMemberOps
import util.setupView
import app.binding2.ViewBindingDelegate

class GroupNewSupportFragment : BaseLayoutFragment2(ResourceIds2.fragment_support_group_new) {

  companion object {
    fun newInstance(persons: List<Person>): GroupNewSupportFragment {
      return GroupNewSupportFragment().apply {
        // The list is copied into the bundle under "extra_members", the same key readMembers reads
        // back.
        arguments = Bundle().apply { putParcelableArrayList("extra_members", ArrayList(persons)) }
      }
    }
  }

  private val binding: FragmentSupportGroupNewBinding by ViewBindingDelegate()
  /**
   * The list is read once, on first use; readMembers throws if the argument is missing.
   */
  private val members by lazy { readMembers() }

  private fun readMembers(): ArrayList<Person> =
      BundleCompat.getParcelableArrayList(requireArguments(), "extra_members", Person::class.java)!!

  private fun onCreateClicked(view: View) {
    createGroup()
  }

  private fun createGroup() {
    GroupMemberOps.createGroup(requireContext(), binding.input.text.toString(), members, false)
        .onErrorResumeWith(Observable.empty())
        .doOnNext { startChat(it) }
        .doOnSubscribe { onRequestStarted(it) }
        .doFinally { onRequestFinished() }
        .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
        .subscribe()
  }

  private fun onRequestStarted(d: Disposable) {
    showLoading()
  }

  private fun onRequestFinished() {
    hideLoading()
  }

  private fun startChat(sg: ServerGroup) {
    // The new ServerGroup is converted to a Person so the chat screen can open it.
    startWithPopTo(ChatSupportFragment.newInstance(Person.fromServerGroup(sg)), javaClass, true)
  }

  private fun showLoading() {
    binding.btnNext.startLoading()
    binding.input.isEnabled = false
  }

  private fun hideLoading() {
    binding.btnNext.stopLoading()
    binding.btnNext.isEnabled = true
    binding.input.isEnabled = true
  }

  override fun getSupportToolbar(): Toolbar? {
    return binding.toolbar
  }

  override fun getSupportHideSoftInput(): Boolean {
    return true
  }

  override fun onBackPressedSupport(): Boolean {
    // Returning true while the button is loading blocks leaving the screen mid-request.
    return binding.btnNext.isLoading() || super.onBackPressedSupport()
  }

  override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
    super.onViewCreatedSupport(view, savedInstanceState)

    BackgroundUtils.setEditTextBackground(binding.input)
    binding.btnNext.setupView()

    // Throttling keeps rapid taps from sending duplicate create requests.
    ViewClickObservables.throttledClicks(binding.btnNext)
        .doOnNext { onCreateClicked(it) }
        .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
        .subscribe()
  }

  override fun getTrackFrom(): String {
    return "createGroup"
  }

  override fun getClassName(): String {
    return "GroupNewSupportFragment"
  }
}
