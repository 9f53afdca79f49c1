/*
 * Hosts a ChatSupportFragment for a Person carried in the launching Intent. startForResult stores
 * the person under "arg_person" and starts this activity for a result. initContent reads the
 * person back and loads the fragment as the root. The result itself is set by code outside this
 * class.
 */
package com.zenrimex.cyvabex.im

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import app.databinding.InsetsFrameBinding
import app.res.R
import com.zenrimex.cyvabex.base.BaseSupportActivity
import com.zenrimex.cyvabex.model.Person

class ChatHistoryPickSupportActivity : BaseSupportActivity<InsetsFrameBinding>() {

    companion object {
        fun startForResult(activity: Activity, person: Person, requestCode: Int) {
            val intent = Intent(activity, ChatHistoryPickSupportActivity::class.java)
            intent.putExtras(bundleOf("arg_person" to person))
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun getLayoutResId(): Int = R.layout.inset_frame

    override fun getLogTag(): String = "ChatHistoryPickSupportActivity"

    override fun getActionBarTitle(): String = ""

    override fun initContent(savedInstanceState: Bundle?) {
        super.initContent(savedInstanceState)
        // The fragment is built only when none is found, so a fragment that is already present is
        // not added a second time.
        if (findFragment(ChatSupportFragment::class.java) == null) {
            // Both non-null assertions throw if the extras or the person are missing, so launch
            // this activity through startForResult.
            val person = BundleCompat.getParcelable(intent.extras!!, "arg_person", Person::class.java)!!
            loadRootFragment(R.id.fragment_container, ChatSupportFragment.newInstance(person))
        }
    }

    override fun getTrackFrom(): String = "im"
}
