/*
 * Shows the detail card for a person or a friend request, either inside the app's fragment stack
 * or in a standalone activity. The companion's entry points choose the route, and newInstance
 * picks the group subclass for reserved ids. When the view is created or a new bundle arrives, the
 * fragment resolves its arguments to a Person or a pending ROFriendRequest. It hands that value to
 * showRelation, which swaps in a matching child detail fragment. The nested activity reads its
 * relation from the intent and sets this fragment as its root.
 */
package com.zenrimex.cyvabex.ui.infocard

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.IntentCompat
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.base.BaseSupportActivity
import com.zenrimex.cyvabex.base.FragmentNavigator
import com.zenrimex.cyvabex.db.ROFriendRequest
import com.zenrimex.cyvabex.model.Person
import app.databinding.InsetsFrameBinding
import details.GroupRelationDetailsSupportFragment
import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import app.res.ResourceIds2
import app.res.ViewIds
import app.util2.MtcUserUtils

open class JTRelationDetailsSupportFragment : BaseLayoutFragment2(ResourceIds2.fragment_relation_details) {

  companion object {
    fun start(activity: Activity, relation: Person) {
      val i = Intent(activity, JTRelationDetailsSupportActivity::class.java)
      // The activity's onSetup reads this same key, so the two must stay in step.
      i.putExtra("key_relation", relation)
      activity.startActivity(i)
    }

    fun startRelation(fragment: FragmentNavigator, relation: Person) {
      // With SINGLETASK, an instance already in the stack is reused. That is why newInstance also
      // puts the relation into the new bundle for onNewBundle.
      fragment.start(JTRelationDetailsSupportFragment.newInstance(relation), ISupportFragment.SINGLETASK)
    }

    fun startFriendRequest(fragment: FragmentNavigator, friendRequest: ROFriendRequest) {
      // Called before the request is put into the arguments. This route skips newInstance, so it
      // never picks the group subclass.
      friendRequest.prepareDetails()
      fragment.start(JTRelationDetailsSupportFragment().apply {
        arguments = bundleOf("key_friend_request" to friendRequest)
      })
    }

    /** From a fragment of the app's stack the card joins that stack; elsewhere it opens its own activity. */
    fun start(fragment: Fragment, relation: Person) {
      if (fragment is FragmentNavigator) {
        startRelation(fragment, relation)
      } else {
        start(fragment.requireActivity(), relation)
      }
    }

    /**
     * This helper and the show, open, openDetails and launch helpers below only delegate to start
     * and add no behavior of their own.
     */
    fun show(activity: Activity, relation: Person) = start(activity, relation)

    /** A friend request's card: in the app's stack when the fragment is in it, else the sender's card in its own activity. */
    fun start(fragment: Fragment, friendRequest: ROFriendRequest) {
      if (fragment is FragmentNavigator) {
        startFriendRequest(fragment, friendRequest)
      } else {
        start(fragment.requireActivity(), Person.fromServerFriend(friendRequest.serverFriend))
      }
    }

    fun show(fragment: Fragment, relation: Person) = start(fragment, relation)

    fun open(activity: Activity, relation: Person) = start(activity, relation)

    fun open(fragment: Fragment, relation: Person) = start(fragment, relation)

    fun openDetails(fragment: Fragment, relation: Person) = start(fragment, relation)

    fun launch(fragment: Fragment, relation: Person) = start(fragment, relation)

    fun newArgs(relation: Person): Bundle {
      return bundleOf("key_relation" to relation)
    }

    fun newInstance(relation: Person): JTRelationDetailsSupportFragment {
      // A reserved id selects GroupRelationDetailsSupportFragment, which is a subclass, so callers
      // still get this type.
      val f = if (MtcUserUtils.isReservedDashId(relation.uid)) {
        GroupRelationDetailsSupportFragment()
      } else {
        JTRelationDetailsSupportFragment()
      }
      val args = newArgs(relation)
      f.arguments = args
      f.putNewBundle(args)
      return f
    }
  }

  override fun getClassName(): String {
    return "JTRelationDetailsSupportFragment"
  }

  override fun getTrackFrom(): String {
    return ""
  }

  override fun getSupportToolbar(): Nothing? {
    return null
  }

  override fun onBackPressedSupport(): Boolean {
    val act = activity
    // When this is the first fragment of its own activity, back closes the activity; otherwise it
    // pops. Returning true keeps the base handling from running.
    if (act is JTRelationDetailsSupportActivity && preFragment == null) {
      act.finish()
    } else {
      pop()
    }
    return true
  }

  override fun onNewBundle(args: Bundle?) {
    super.onNewBundle(args)
    if (args != null) {
      // Same resolution as in onViewCreatedSupport. The friend request key wins over key_relation,
      // and with neither key the !! throws.
      val friendRequest = BundleCompat.getParcelable(args, "key_friend_request", ROFriendRequest::class.java)
      val relation = if (friendRequest != null) {
        // A handled request is shown as a plain relation
        if (friendRequest.serverFriend.isAccepted() || friendRequest.serverFriend.isDeclined()) {
          Person.fromServerFriend(friendRequest.serverFriend).withFrom("Friend Request")
        } else {
          friendRequest
        }
            ?: BundleCompat.getParcelable(args, "key_relation", Person::class.java)!!
      } else {
        BundleCompat.getParcelable(args, "key_relation", Person::class.java)!!
      }
      showRelation(relation)
    }
  }

  override fun getSupportHideSoftInput(): Boolean {
    return false
  }

  override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
    super.onViewCreatedSupport(view, savedInstanceState)
    val friendRequest =
        BundleCompat.getParcelable(requireArguments(), "key_friend_request", ROFriendRequest::class.java)
    val relation = if (friendRequest != null) {
      // A handled request is shown as a plain relation
      if (friendRequest.serverFriend.isAccepted() || friendRequest.serverFriend.isDeclined()) {
        Person.fromServerFriend(friendRequest.serverFriend).withFrom("Friend Request")
      } else {
        friendRequest
      }
          ?: BundleCompat.getParcelable(requireArguments(), "key_relation", Person::class.java)!!
    } else {
      BundleCompat.getParcelable(requireArguments(), "key_relation", Person::class.java)!!
    }
    showRelation(relation)
  }

  fun showRelation(relation: Any) {
    // The argument must be an ROFriendRequest or a Person; anything else fails the cast. A pending
    // request goes to JTFriendRequestDetailsFragment under key_friend_request. A Person with a
    // reserved id goes to the group fragment, and any other Person goes to the friend fragment,
    // both under key_person.
    val f: Fragment = if (relation is ROFriendRequest) {
      JTFriendRequestDetailsFragment()
    } else {
      if (MtcUserUtils.isReservedDashId((relation as Person).uid)) {
        JTRelationGroupDetailsFragment()
      } else {
        JTRelationFriendDetailsFragment()
      }
    }
    val args = if (relation is ROFriendRequest) {
      bundleOf("key_friend_request" to relation)
    } else {
      bundleOf("key_person" to relation)
    }
    f.arguments = args
    // replace keeps a single child in the container. commitAllowingStateLoss lets a call from
    // onNewBundle go through even after state has been saved.
    childFragmentManager.beginTransaction().replace(ViewIds.fragment_container, f).commitAllowingStateLoss()
  }

  class JTRelationDetailsSupportActivity : BaseSupportActivity<InsetsFrameBinding>() {

    override fun getLayoutId(): Int {
      // The activity reuses the fragment's layout, which holds the fragment_container that onSetup
      // fills.
      return ResourceIds2.fragment_relation_details
    }

    override fun onCreateFragmentAnimator(): DefaultHorizontalAnimator {
      return DefaultHorizontalAnimator()
    }

    override fun getActivityName(): String {
      return "JTRelationDetailsSupportActivity"
    }

    override fun getTitleText(): String {
      return ""
    }

    override fun getTrackFrom(): String {
      return ""
    }

    override fun onSetup(savedInstanceState: Bundle?) {
      super.onSetup(savedInstanceState)
      // On recreation, the restored fragment manager already holds the root, so the root is only
      // set on a fresh start. The intent must carry key_relation, or the !! throws.
      if (savedInstanceState == null) {
        setRootFragment(
            ViewIds.fragment_container, JTRelationDetailsSupportFragment.newInstance(
            IntentCompat.getParcelableExtra(intent, "key_relation", Person::class.java)!!))
      }
    }
  }
}
