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
import app.calllog2.ConversationManager
import app.dialog2.ConfirmDialog
import app.group.GroupTasks
import app.group2.ServerGroupQueries
import app.group2.isDisabled
import app.group2.isMuted
import app.group2.memberDisplayName
import app.group2.toMemberList
import app.message.MainRealmHolder
import com.cyvabex.R
import com.zenrimex.cyvabex.base.FragmentNavigator
import com.zenrimex.cyvabex.db.ServerGroup
import com.zenrimex.cyvabex.im.ChatSupportFragment
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.ui.group.JTGroupMemberListSupportFragment
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource

/**
 * A group inside the relation card: its name and members, with its chat and its member list. A
 * group that is not stored shows the name it was opened with.
 */
class JTRelationGroupDetailsFragment : Fragment() {

    private val person: Person by lazy {
        BundleCompat.getParcelable(requireArguments(), "key_person", Person::class.java)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val group = ServerGroupQueries.findServerGroup(MainRealmHolder.obtainMainRealm(), person.uid)
        val name = TextView(context).apply { text = group?.name ?: person.displayName }
        val members = TextView(context).apply {
            text = group?.toMemberList()?.joinToString(", ") { it.memberDisplayName }.orEmpty()
        }
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(name)
            addView(members)
        }
        if (group != null) {
            layout.addView(Button(context).apply {
                setText(R.string.chat)
                setOnClickListener { navigator()?.start(ChatSupportFragment.newInstance(Person.fromServerGroup(group))) }
            })
            layout.addView(Button(context).apply {
                setText(R.string.group_members)
                setOnClickListener { navigator()?.start(JTGroupMemberListSupportFragment.newInstance(group.groupId)) }
            })
        }
        return layout
    }

    private fun navigator(): FragmentNavigator? = parentFragment as? FragmentNavigator

    /** The chats list's group menu. */
    companion object {

        /** Pinning is the group's "sticky" value (role), kept on the server in the group's tag. */
        fun openEditor(group: ServerGroup) =
            updateTag(group, if (group.isDisabled()) 0 else 1, group.memberCount)

        /** Starring is the group's "mute" value (memberCount), kept in the same tag. */
        fun exitGroup(group: ServerGroup) =
            updateTag(group, group.role, if (group.isMuted()) 0 else 1)

        /** The relation card of the user with this id, as for a friend. */
        fun openMemberDetail(fragment: Fragment, uid: String) =
            JTRelationFriendDetailsFragment.openMemberDetail(fragment, uid)

        /** The conversation leaves the list once confirmed; a group is no friend, so it is hidden (see confirmDelete). */
        fun openMuteSetting(fragment: Fragment, uid: String) =
            JTRelationFriendDetailsFragment.confirmDelete(fragment, uid, 0)

        /**
         * Leaving the group once confirmed with the item's title (leave, or transfer the family's
         * admin): an admin's leaving hands the group to the next member (see GroupTasks.quitGroup).
         */
        fun renameMember(fragment: Fragment, group: ServerGroup, title: CharSequence) {
            ConfirmDialog.Builder(fragment)
                .setMessage(title.toString())
                .setConfirmText(fragment.getString(R.string.confirm))
                .setCancelText(fragment.getString(R.string.cancel))
                .build().show()
                .filter { it }
                .flatMap { GroupTasks.quitGroup(group) as Observable<*> }
                .onErrorResumeWith(Observable.empty())
                .subscribe()
        }

        /** Sends the tag with the new values, then keeps them on the stored group and its conversation. */
        private fun updateTag(group: ServerGroup, sticky: Int, mute: Int) {
            val updated = MainRealmHolder.obtainMainRealm().copyFromRealm(group).apply {
                role = sticky
                memberCount = mute
            }
            Observable.wrap(GroupTasks.updateGroupMeta(updated) as ObservableSource<*>)
                .doOnNext {
                    MainRealmHolder.obtainMainRealm().executeTransactionAsync { realm ->
                        ServerGroupQueries.findServerGroup(realm, updated.groupId)?.apply {
                            role = sticky
                            memberCount = mute
                        }
                        ConversationManager.getConversation(realm, updated.groupId)?.apply {
                            setReadState(mute)
                            setNotifyState(sticky)
                        }
                    }
                }
                .onErrorResumeWith(Observable.empty())
                .subscribe()
        }
    }
}
