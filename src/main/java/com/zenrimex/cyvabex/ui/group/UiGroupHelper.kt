package com.zenrimex.cyvabex.ui.group

import android.app.Activity
import androidx.fragment.app.Fragment
import app.dialog.ConfirmDialogFragment
import app.group.GroupTasks
import app.group3.PeopleGroup
import app.group3.PickUserDialogLauncher
import app.res.StringIds
import app.util2.GroupMemberOps
import com.cyvabex.ui.CallHelper
import com.zenrimex.cyvabex.base.FragmentNavigator
import com.zenrimex.cyvabex.db.ServerGroup
import com.zenrimex.cyvabex.dialog.rx.ConfirmDialogButtonClickFunction
import com.zenrimex.cyvabex.im.ChatSupportFragment
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.profile.JTProfileManager
import io.reactivex.rxjava3.core.Observable

/**
 * The group actions that screens start: pick people for a new group or for an existing one,
 * pick one member, open a group's chat, start a group call, and remove members after a confirm.
 */
object UiGroupHelper {

    /** Picks friends (the given person already in) and opens the form that names and creates the group. */
    @JvmStatic
    fun startCreate(fragment: Fragment, person: Person?): Observable<PeopleGroup> {
        val disabled = ArrayList<String>()
        if (person != null) disabled.add(person.uid)
        return PickUserDialogLauncher.Builder(fragment.childFragmentManager, "type_friends")
            .setDisabledUids(disabled)
            .setTitleText(fragment.getString(StringIds.add_member))
            .build()
            .results()
            .doOnNext { picked ->
                val people = ArrayList<Person>()
                if (person != null) people.add(person)
                picked.people.forEach { people.add(it as Person) }
                (fragment as FragmentNavigator).start(GroupNewSupportFragment.newInstance(people))
            }
    }

    @JvmStatic
    fun createGroup(fragment: Fragment, person: Person): Observable<PeopleGroup> = startCreate(fragment, person)

    /** Picks friends who are not members yet and adds them to the group. */
    @JvmStatic
    fun inviteMembers(fragment: Fragment, group: ServerGroup): Observable<ServerGroup> {
        val members = ArrayList<String>()
        group.members.forEach { members.add(it.uid) }
        return PickUserDialogLauncher.Builder(fragment.childFragmentManager, "type_friends")
            .setGroupId(group.groupId)
            .setDisabledUids(members)
            .setTitleText(fragment.getString(StringIds.add_member))
            .build()
            .results()
            .flatMap { picked ->
                val people = ArrayList<Person>()
                picked.people.forEach { people.add(it as Person) }
                GroupMemberOps.addMembers(fragment.requireContext(), group, people)
            }
    }

    /** Picks one member of the group other than the current user. */
    @JvmStatic
    fun selectMember(fragment: Fragment, group: ServerGroup): Observable<PeopleGroup> {
        return PickUserDialogLauncher.Builder(fragment.childFragmentManager, "type_members")
            .setGroupId(group.groupId)
            .setDisabledUids(arrayListOf(JTProfileManager.getInstance().userId))
            .setMultipleMode(false)
            .build()
            .results()
    }

    /** Opens the group's chat; nothing opens for a group that is not stored. */
    @JvmStatic
    fun startGroupChat(fragment: Fragment, group: ServerGroup?, from: Int): Observable<ServerGroup> {
        return Observable.fromIterable(listOfNotNull(group))
            .doOnNext { (fragment as FragmentNavigator).start(ChatSupportFragment.newInstance(Person.fromServerGroup(it)), from) }
    }

    /** A conference call with the group's members; type 4 is a video call, 2 a voice call. */
    @JvmStatic
    fun startGroupCall(fragment: Fragment, group: ServerGroup, type: Int): Observable<Boolean> {
        return Observable.fromCallable {
            val people = ArrayList<Person>()
            group.members.forEach { people.add(Person.fromServerMember(it)) }
            CallHelper.startConferenceCall(fragment.requireContext(), Person.fromServerGroup(group), type == 4, people, true)
        }
    }

    /** The picker's answer: the people picked. */
    private fun PickUserDialogLauncher.results(): Observable<PeopleGroup> =
        (createResultStream() as Observable<*>).map { it as PeopleGroup }

    /** On confirm, removes the members (uids) from the group. */
    class GroupDeleteConfirmFunction(val activity: Activity, val group: ServerGroup, val uids: List<String>) :
        ConfirmDialogButtonClickFunction() {

        override fun onButtonClick(dialog: ConfirmDialogFragment): Observable<*> {
            return GroupTasks.removeMembersFromGroup(activity, group, uids).map { true }
        }
    }
}
