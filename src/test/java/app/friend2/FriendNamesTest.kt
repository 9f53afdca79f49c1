package app.friend2

import android.app.Application
import com.zenrimex.cyvabex.contact.Contact
import com.zenrimex.cyvabex.friend.ServerFriend
import io.realm.Realm
import io.realm.RealmConfiguration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The name rules that every list, card and notification shows a user by. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FriendNamesTest {

    private lateinit var config: RealmConfiguration
    private lateinit var realm: Realm

    @Before
    fun open() {
        Realm.init(RuntimeEnvironment.getApplication())
        config = RealmConfiguration.Builder().name("names-" + System.nanoTime() + ".realm").build()
        realm = Realm.getInstance(config)
    }

    @After
    fun close() {
        realm.close()
        Realm.deleteRealm(config)
    }

    private fun friend(uid: String, relationType: Int, name: String?, nickName: String?) =
        ServerFriend().withUid(uid).withRelationType(relationType).withName(name).withNickName(nickName)

    /** Stores the friend with an address-book contact of the given name linked to it. */
    private fun storedWithContact(friend: ServerFriend, contactName: String): ServerFriend {
        realm.beginTransaction()
        val stored = realm.copyToRealmOrUpdate(friend)
        val contact = Contact()
        contact.setValue("+15550100" + friend.uid)
        contact.setName(contactName)
        contact.setServerFriend(stored)
        realm.copyToRealmOrUpdate(contact)
        realm.commitTransaction()
        return realm.where(ServerFriend::class.java).equalTo("uid", friend.uid).findFirst()!!
    }

    @Test
    fun aFriendIsShownByTheNameGivenHereOverTheContactAndTheNickname() {
        val stored = storedWithContact(friend("9999_1", 13, "Ann", "annie"), "Ann (mobile)")
        assertEquals("Ann", FriendNames.getDisplayName(stored))
        assertEquals("Ann", FriendNames.resolveDisplayName(stored, "fallback"))
    }

    @Test
    fun withoutAContactTheGivenDefaultComesBeforeTheNickname() {
        val stranger = friend("9999_3", 15, "Cy", "cyclone")
        assertEquals("from the message", FriendNames.resolveDisplayName(stranger, "from the message"))
        assertEquals("cyclone", FriendNames.getDisplayName(stranger))
        assertEquals("", FriendNames.getDisplayName(friend("9999_4", 15, null, null)))
    }

    @Test
    fun aFriendWithoutAGivenNameFallsThroughToTheNickname() {
        assertEquals("dee", FriendNames.getDisplayName(friend("9999_5", 13, "", "dee")))
    }

    /** One's own row, as the profile makes it (JTProfileManager.toServerFriend), stores no display name. */
    @Test
    fun theOwnRowIsShownByItsNickname() {
        val own = ServerFriend().withUid("9999_8").withNickName("Gus")
        assertEquals("Gus", FriendNames.getName(own))
    }

    @Test
    fun theRemarkIsThePhoneOnlyWhileNoOtherPhoneIsShownForTheUser() {
        val withPhone = friend("9999_6", 13, "Eve", null).withPhone("+15550199")
        assertEquals("+15550199", FriendNames.getRemarkOrName(withPhone))
        withPhone.setOutPhone("+15550199")
        assertEquals("+15550199", FriendNames.getRemarkOrName(withPhone))
        withPhone.setOutPhone("+15550111")
        assertEquals("", FriendNames.getRemarkOrName(withPhone))
    }
}
