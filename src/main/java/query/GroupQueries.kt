package query

import com.zenrimex.cyvabex.db.ServerGroup
import io.realm.Realm
import io.realm.RealmResults

/** The stored groups of a chat, looked up by the chat's uid. */
object GroupQueries {

  @JvmStatic
  fun queryGroups(realm: Realm, uid: String, async: Boolean): RealmResults<ServerGroup> {
    val query = realm.where(ServerGroup::class.java).equalTo("id", uid)
    return if (async) query.findAllAsync() else query.findAll()
  }

  @JvmStatic
  fun findGroup(realm: Realm, uid: String): ServerGroup? =
    realm.where(ServerGroup::class.java).equalTo("id", uid).findFirst()
}
