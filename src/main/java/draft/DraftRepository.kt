package draft

import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/** The text left in a chat's input, kept until the chat is opened again. */
open class ChatDraft : RealmObject() {
  @PrimaryKey
  var uid: String = ""

  var text: String = ""
}

object DraftRepository {

  @JvmStatic
  fun find(realm: Realm, uid: String): ChatDraft? = realm.where(ChatDraft::class.java).equalTo("uid", uid).findFirst()

  /** Writes the chat's draft; an empty text removes it. Runs inside the caller's transaction. */
  @JvmStatic
  fun save(realm: Realm, uid: String, text: String) {
    val draft = find(realm, uid)
    if (text.isEmpty()) {
      draft?.deleteFromRealm()
      return
    }
    if (draft != null) {
      draft.text = text
    } else {
      realm.insertOrUpdate(ChatDraft().also {
        it.uid = uid
        it.text = text
      })
    }
  }
}
