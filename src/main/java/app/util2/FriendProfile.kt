/*
 * Reads a friend's profile from a string-keyed map and turns it into a Person. Each field is a map
 * value cast to String?, so a value of any other type throws ClassCastException in the
 * constructor. toPerson opens a Realm for the friend lookup and closes it when done. It returns
 * the stored friend's data when FriendOps finds one, and otherwise the Person it just built.
 */
package app.util2

import app.friend2.FriendOps
import app.message.RealmHelper
import com.zenrimex.cyvabex.model.Person

class FriendProfile(info: Map<String, Any>) {
    val uid: String?
    val cyvabexId: String?
    val displayName: String?
    val vip: Boolean
    private val needPremiumFamily: Boolean
    val parent: String?
    val parentUid: String?
    val parentAvatar: String?
    val parentDisplayName: String?
    val parentCurrency: String?
    val parentRevenue: String?
    val parentPlatform: String?
    val parentProduct: String?
    val parentPurchaseParams: String?
    val isVip: Boolean
        get() = vip

    val isNeedPremiumFamily: Boolean
        get() = needPremiumFamily

    @Suppress("SpellCheckingInspection")
    val status: String?


    init {
        uid = info["uid"] as String?
        cyvabexId = info["cyvabexId"] as String?
        displayName = info["displayName"] as String?
        vip = (info["isVip"] as String?).toBoolean()

        // A missing "needPremiumFamily" value counts as false.
        needPremiumFamily = (info["needPremiumFamily"] as String?)?.toBoolean() ?: false

        parent = info["parent"] as String?
        parentUid = info["parentUid"] as String?
        parentAvatar = info["parentAvatar"] as String?
        parentDisplayName = info["parentDisplayName"] as String?
        parentCurrency = info["parentCurrency"] as String?
        parentRevenue = info["parentRevenue"] as String?
        parentPlatform = info["parentPlatform"] as String?
        parentProduct = info["parentProduct"] as String?
        parentPurchaseParams = info["parentPurchaseParams"] as String?
        status = info["status"] as String?
    }

    fun toPerson(): Person? {
        // Returns null only when both ids are null or empty; either one is enough to build a
        // Person.
        if (uid.isNullOrEmpty() && cyvabexId.isNullOrEmpty()) {
            return null
        }
        // use closes the Realm on both return paths and when an exception escapes.
        RealmHelper.getRealm().use {
            val person = Person.create(
                MtcUserUtils.formatUserUri("username", cyvabexId),
                uid,
                resolveDisplayName()
            )
            person.setCyvaBexId(cyvabexId)
            // When FriendOps returns a stored friend, that record's data is returned in place of
            // the Person built above.
            val friend = FriendOps.findOrUpdateFriend(it, person, false)
            return if (friend != null) Person.fromServerFriend(friend) else person
        }
    }

    /**
     * This falls back to cyvabexId and is null only when both are missing.
     */
    fun resolveDisplayName(): String? = displayName ?: cyvabexId

    companion object
}
