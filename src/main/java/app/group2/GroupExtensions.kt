@file:JvmName("GroupExtensions")

package app.group2

import com.zenrimex.cyvabex.db.ServerGroup
import com.zenrimex.cyvabex.db.ServerMember
import io.realm.Realm
import io.realm.RealmResults

/** The forms in which Kotlin callers read the group and member rules of ServerGroupUtilsKt and MemberExtensionsKt. */
val ServerGroup.isFamily: Boolean
    get() = isFamily()

fun ServerMember.getMemberDisplayName(): String = memberDisplayName

@JvmName("memberDisplayNameOf")
fun getMemberDisplayName(member: ServerMember): String = member.memberDisplayName

fun queryGroupMembers(realm: Realm, groupId: String, async: Boolean): RealmResults<ServerMember> =
    GroupSync.queryGroupMembers(realm, groupId, async)

