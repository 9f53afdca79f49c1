package query

import app.group2.getMemberDisplayName
import com.zenrimex.cyvabex.db.ServerMember

/**
 * The name a group member is shown under, by the member rules of app.group2.
 */
object ServerMemberNames {

    @JvmStatic
    fun displayName(member: ServerMember): String = member.getMemberDisplayName()
}
