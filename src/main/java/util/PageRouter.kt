package util

import android.content.Intent
import androidx.fragment.app.Fragment
import com.zenrimex.cyvabex.MainSupportActivity

/** Opens a page of the main screen by its tab index, as the main screen reads "extra_tab". */
object PageRouter {
  @JvmStatic
  fun open(fragment: Fragment, page: Int) {
    val intent = Intent(fragment.requireContext(), MainSupportActivity::class.java)
      .putExtra("extra_tab", page)
      .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
    fragment.startActivity(intent)
  }
}
