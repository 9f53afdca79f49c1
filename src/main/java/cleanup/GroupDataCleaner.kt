package cleanup

import app.group2.ServerGroupQueries
import app.message.MainRealmHolder
import app.profile.ProfileHelper

object GroupDataCleaner {

    /**
     * A family group that this user left or was removed from takes back the free trial that its
     * vipDue gave, as quitting the group does. A group no longer stored is ignored.
     */
    fun onGroupRemoved(groupId: String) {
        val group = ServerGroupQueries.findServerGroup(MainRealmHolder.obtainMainRealm(), groupId) ?: return
        ProfileHelper.clearFreeTrial(group.lastMessageTime)
    }
}
