package query

import com.zenrimex.cyvabex.db.ServerGroup
import com.zenrimex.cyvabex.db.ServerMember

/** A group's members: its owner, and the member a uid names. */
object GroupMembers {

  @JvmStatic
  fun getOwner(group: ServerGroup): ServerMember? = group.owner.firstOrNull()

  @JvmStatic
  fun findMember(group: ServerGroup, uid: String?): ServerMember? = group.members.firstOrNull { it.uid == uid }
}

/** The name the member gave itself in the group, else its own name. */
val ServerMember.nickname: String?
  get() = memberNote?.takeIf { it.isNotEmpty() } ?: name
