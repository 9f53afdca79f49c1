@file:JvmName("ServerGroupUtilsKt")

package app.group2

import com.zenrimex.cyvabex.db.ServerGroup
import com.zenrimex.cyvabex.db.ServerMember
import io.realm.Sort
import com.zenrimex.cyvabex.profile.JTProfileManager

// Unmanaged copies of the members, sorted by relationType ascending.
public fun ServerGroup.toMemberList(): List<ServerMember> {
    // Copies come from copyFromRealm, so they stay readable after the realm closes or changes.
    val sortedMembers = serverMembers.sort("relationType", Sort.ASCENDING)
    if (sortedMembers.isEmpty()) {
        return ArrayList()
    }
    val list = ArrayList<ServerMember>()
    for (member in sortedMembers) {
        list.add(realm.copyFromRealm(member))
    }
    return list
}

/**
 * First member whose relationType is 259, or null when none matches.
 */
public fun ServerGroup.findOwner(): ServerMember? {
    return serverMembers.firstOrNull { it.relationType == 259 }
}

/**
 * First member whose relationType is 257, or null when none matches.
 */
public fun ServerGroup.findAdmin(): ServerMember? {
    return serverMembers.firstOrNull { it.relationType == 257 }
}

public fun ServerGroup.findMemberByUid(uid: String): ServerMember? {
    return serverMembers.firstOrNull { it.uid == uid }
}

/** The call form ConfCallingDialogFragment uses: findMemberByUid(group, uid). */
@JvmName("findMemberByUidIn")
public fun findMemberByUid(group: ServerGroup, uid: String): ServerMember? = group.findMemberByUid(uid)

/**
 * remark holds the announcement "category" value written by ServerGroupSyncManager.
 */
public fun ServerGroup.isFamily(): Boolean {
    return remark == "family"
}

/**
 * True at 40 members or more.
 */
public fun ServerGroup.isFull(): Boolean {
    return serverMembers.size >= 40
}

/**
 * memberCount holds the announcement "mute" value, not a member count.
 */
public fun ServerGroup.isMuted(): Boolean {
    return memberCount == 1
}

/**
 * role holds the announcement "sticky" value.
 */
public fun ServerGroup.isDisabled(): Boolean {
    return role == 1
}

public fun ServerGroup.isFamilyGroup(): Boolean = isFamily()

public fun ServerGroup.findMember(uid: String): ServerMember? = findMemberByUid(uid)

/**
 * The member who takes over when the admin leaves: the first other member in the order of
 * toMemberList, or null when the admin is alone.
 */
public fun ServerGroup.findNextAdmin(): ServerMember? {
    val selfUid = JTProfileManager.getInstance().userId
    return serverMembers.sort("relationType", Sort.ASCENDING).firstOrNull { it.uid != selfUid }
}
