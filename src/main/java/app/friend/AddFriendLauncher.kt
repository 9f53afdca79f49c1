/*
 * Adds a friend through a headless AddFriendFragment held in a host fragment's child
 * FragmentManager or an activity's support FragmentManager. Each call tags the Person with
 * tracking info from the TrackSource and returns the fragment's Observable<Int>. The fragment is
 * found by a fixed tag or created on first use, and the provider then caches it.
 */
package app.friend

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.analytics.events.TrackSource
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.ui.friends.AddFriendFragment
import io.reactivex.rxjava3.core.Observable

class AddFriendLauncher {
    
    private val fragmentProvider: FragmentProvider
    private val fragmentManager: FragmentManager
    
    constructor(fragment: Fragment) {
        fragmentProvider = createFragmentProvider()
        fragmentManager = fragment.childFragmentManager
    }
    
    constructor(activity: FragmentActivity) {
        fragmentProvider = createFragmentProvider()
        fragmentManager = activity.supportFragmentManager
    }
    
    /**
     * Uses no-op start and end callbacks, for callers that show no progress.
     */
    fun addFriend(person: Person, pathTracker: TrackSource): Observable<Int> {
        return addFriendWithCallbacks(
            person,
            pathTracker,
            { defaultAsyncStart() },
            { defaultAsyncEnd() }
        )
    }
    
    fun addFriend(
        person: Person,
        pathTracker: TrackSource,
        asyncStart: () -> Unit,
        asyncEnd: () -> Unit
    ): Observable<Int> = addFriendWithCallbacks(person, pathTracker, asyncStart, asyncEnd)

    fun addFriendWithCallbacks(
        person: Person,
        pathTracker: TrackSource,
        asyncStart: () -> Unit,
        asyncEnd: () -> Unit
    ): Observable<Int> {
        // get attaches the fragment on first use, and the cast is needed because
        // FragmentProvider.get returns Any.
        val fragment = fragmentProvider.get() as AddFriendFragment
        val personWithPath = person.putUserInfoFromPath(pathTracker.getTrackFromPath())
        return fragment.addFriend(personWithPath, asyncStart, asyncEnd)
    }
    
    fun findOrCreateFragment(): AddFriendFragment {
        // A fixed tag lets launchers that share one FragmentManager reuse the same fragment
        // instead of adding duplicates.
        var fragment = fragmentManager.findFragmentByTag("AddFriendFragment") as AddFriendFragment?
        if (fragment == null) {
            fragment = AddFriendFragment()
            // Committing now attaches the fragment before addFriend uses it, and allowing state
            // loss lets this run after the host has saved its state.
            fragmentManager.beginTransaction()
                .add(fragment, "AddFriendFragment")
                .commitNowAllowingStateLoss()
        }
        return fragment
    }
    
    private fun createFragmentProvider(): FragmentProvider {
        return object : FragmentProvider {
            
            private var fragment: AddFriendFragment? = null
            
            @Synchronized
            override fun get(): AddFriendFragment {
                return fragment ?: getFragment(this@AddFriendLauncher).also {
                    this.fragment = it
                }
            }
        }
    }
    
    interface FragmentProvider {
        fun get(): Any
    }
    
    companion object {
        private fun getFragment(instance: AddFriendLauncher): AddFriendFragment {
            return instance.findOrCreateFragment()
        }
        
        private fun defaultAsyncStart() {}
        
        private fun defaultAsyncEnd() {}
    }
}
