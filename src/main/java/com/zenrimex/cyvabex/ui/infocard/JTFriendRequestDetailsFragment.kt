/*
 * Shows one friend request, passed in the fragment's arguments, as a name, its message and an
 * Accept button built in code. A tap on Accept runs FriendRequestHandler's accept call. When that
 * call emits true and the parent is a JTRelationDetailsSupportFragment, the parent is asked to
 * show the sender as a Person. acceptDisposable is shared by accept and onDestroyView, so a
 * request still running when the view goes away is cancelled.
 */
package com.zenrimex.cyvabex.ui.infocard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import app.calllog.playback.FriendRequestHandler
import app.friend2.displayName
import app.group2.getDisplayMessage
import com.cyvabex.R
import com.zenrimex.cyvabex.db.ROFriendRequest
import com.zenrimex.cyvabex.model.Person
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable

/**
 * A pending friend request inside the relation card: who sent it, what it says, and Accept. Once
 * accepted, the card shows the new friend.
 */
class JTFriendRequestDetailsFragment : Fragment() {

    /**
     * Read on first use, in onCreateView; the arguments must hold a parcelable under
     * key_friend_request, or the !! throws.
     */
    private val friendRequest: ROFriendRequest by lazy {
        BundleCompat.getParcelable(requireArguments(), "key_friend_request", ROFriendRequest::class.java)!!
    }
    private var acceptDisposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val name = TextView(context).apply { text = friendRequest.serverFriend.displayName() }
        val message = TextView(context).apply { text = friendRequest.requestInfo?.getDisplayMessage(context) }
        val accept = Button(context).apply {
            setText(R.string.accept)
            // A friend already, or a request past its time, can't be accepted any more.
            visibility = if (friendRequest.serverFriend.isFriend || friendRequest.isExpired) View.GONE else View.VISIBLE
            // Passes the button itself, so accept can disable it while the request runs.
            setOnClickListener { accept(this) }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(name)
            addView(message)
            addView(accept)
        }
    }

    private fun accept(button: View) {
        // Cancels any earlier accept subscription before starting a new one, so at most one is
        // live.
        acceptDisposable?.dispose()
        // Errors become an empty completion, so a failure only re-enables the button. doFinally
        // re-enables it on completion, error or disposal, and only a true result reaches
        // subscribe.
        acceptDisposable = FriendRequestHandler.acceptFriendRequest(this, friendRequest, "friendRequestDetails")
            .onErrorResumeWith(Observable.empty())
            .doOnSubscribe { button.isEnabled = false }
            .doFinally { button.isEnabled = true }
            .filter { it }
            .subscribe {
                (parentFragment as? JTRelationDetailsSupportFragment)
                    ?.showRelation(Person.fromServerFriend(friendRequest.serverFriend).withFrom("Friend Request"))
            }
    }

    override fun onDestroyView() {
        acceptDisposable?.dispose()
        super.onDestroyView()
    }
}
