package transaction

import io.realm.Realm

/** The realm of a running transaction, handed to the work done in it. */
class RealmTransactionScope(private val realm: Realm) {
  fun realm(): Realm = realm
}
