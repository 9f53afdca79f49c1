package kids

import com.zenrimex.cyvabex.profile.JTProfileManager

/**
 * The kids app's parent guides: the parent-account guide after a sign-up can't be left while the
 * kid has no parent phone bound.
 */
object KidsGuideState {

    @JvmStatic
    fun isRequired(): Boolean = JTProfileManager.getInstance().parentPhone.isNullOrEmpty()
}
