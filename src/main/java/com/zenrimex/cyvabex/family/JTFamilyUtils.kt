package com.zenrimex.cyvabex.family

import androidx.fragment.app.Fragment
import app.group.GroupTasks
import app.util2.GroupMemberOps
import com.zenrimex.cyvabex.R
import com.zenrimex.cyvabex.db.ServerGroup
import com.zenrimex.cyvabex.model.Person
import io.reactivex.rxjava3.core.Observable
import java.util.Collections

/**
 * Family helpers shared by the family screens, the new-friends list and the chat: the family id as
 * shown to people, and the acceptance of a person who asked to join the user's family.
 */
object JTFamilyUtils {

    /** Imdn ids of the messages that were sent successfully and marked. */
    private val markedMessages: MutableSet<String> = Collections.synchronizedSet(HashSet())

    /**
     * A family id is one letter and three groups of three digits ("A123456789"), shown as the join
     * screen's fields: "A 123 456 789". Ids of another shape are shown as they are.
     */
    @JvmStatic
    fun formatFamilyId(familyId: String?): String {
        if (familyId == null || familyId.length != 10) return familyId.orEmpty()
        return familyId.substring(0, 1) + " " + familyId.substring(1).chunked(3).joinToString(" ")
    }

    /**
     * Accepts a family apply: the user's own family group (created when there is none yet) takes
     * the person as a member. Emits whether the person was added.
     */
    @JvmStatic
    fun acceptApply(fragment: Fragment, person: Person): Observable<Boolean> {
        val context = fragment.requireContext()
        val name = fragment.getString(R.string.family_group_name)
        return GroupTasks.createGroup(context, name, "family", null)
            .flatMap { group -> GroupMemberOps.addMembers(context, group as ServerGroup, listOf(person)) }
            .map { true }
    }

    /** A friend request that came from "Join Family" and was accepted: the same as an apply. */
    @JvmStatic
    fun acceptJoinFamily(fragment: Fragment, person: Person): Observable<Boolean> = acceptApply(fragment, person)

    /** Marks a sent message by its imdn id. */
    @JvmStatic
    fun markMessage(imdnId: String?) {
        if (!imdnId.isNullOrEmpty()) {
            markedMessages.add(imdnId)
        }
    }
}
