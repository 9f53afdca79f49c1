package com.zenrimex.cyvabex

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import app.databinding.InsetsFrameBinding
import app.res.R
import com.zenrimex.cyvabex.base.BaseSupportActivity
import com.zenrimex.cyvabex.model.Person

/**
 * Shows the name card of "from" that is about to be sent to "to"; confirming finishes with both
 * persons in the result, as NameCardPreviewFragment sets it.
 */
class NameCardPreviewActivity : BaseSupportActivity<InsetsFrameBinding>() {

  companion object {
    fun getLaunchIntent(context: Context, from: Person, to: Person): Intent =
      Intent(context, NameCardPreviewActivity::class.java).putExtras(bundleOf("from" to from, "to" to to))
  }

  override fun getLayoutResId(): Int = R.layout.inset_frame

  override fun getLogTag(): String = "NameCardPreviewActivity"

  override fun getActionBarTitle(): String = ""

  override fun initContent(savedInstanceState: Bundle?) {
    super.initContent(savedInstanceState)
    // After recreation the fragment manager restores the fragment, so it is added only once.
    if (supportFragmentManager.findFragmentById(R.id.fragment_container) == null) {
      val fragment = NameCardPreviewFragment()
      fragment.arguments = intent.extras
      supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
    }
  }

  override fun getTrackFrom(): String = "nameCardPreview"
}
