/*
 * Looks up ServerGroup rows in Realm by their id field and writes a member count into a group's
 * status. findById, findByUid and findServerGroup all run the same id query and take its first
 * result.
 */
package app.group2

import com.zenrimex.cyvabex.db.ServerGroup
import io.realm.Realm
import io.realm.RealmResults

// Lookups of server groups by id.
public object ServerGroupQueries {
    /**
     * instance and Companion both refer to this object, so Java callers using either field reach
     * the same singleton.
     */
    @JvmField
    val instance: ServerGroupQueries = this

    @JvmField
    val Companion: ServerGroupQueries = this

    @JvmStatic
    fun findById(realm: Realm, serverGroupId: String): ServerGroup? = findServerGroup(realm, serverGroupId)

    @JvmStatic
    fun findByUid(realm: Realm, serverGroupId: String): ServerGroup? = findServerGroup(realm, serverGroupId)

    public fun findServerGroup(realm: Realm, serverGroupId: String): ServerGroup? {
        return queryServerGroups(realm, serverGroupId).firstOrNull()
    }

    public fun queryServerGroups(
        realm: Realm,
        serverGroupId: String,
        async: Boolean = false,
    ): RealmResults<ServerGroup> {
        var query = realm.where(ServerGroup::class.java)
            .equalTo("id", serverGroupId)
        return if (async) query.findAllAsync() else query.findAll()
    }

    public fun updateMemberCount(realm: Realm, serverGroupId: String, memberCount: Int?) {
        val serverGroup = findServerGroup(realm, serverGroupId) ?: return
        // A null count or one equal to the stored status leaves the row untouched, and a missing
        // group returns without writing.
        if (memberCount != null && memberCount != serverGroup.status) {
            serverGroup.status = memberCount
        }
    }
}
