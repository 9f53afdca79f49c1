package app.dialog

import android.content.Context
import androidx.fragment.app.Fragment
import app.dialog2.BasicSingleSelectDialogs
import com.cyvabex.R
import io.reactivex.rxjava3.core.Observable

/**
 * The ways to reset a forgotten password, at the indexes the login screen reads: 0 email,
 * 1 Google, 2 Huawei.
 */
fun getForgotPasswordChoices(context: Context): List<String> = listOf(
    context.getString(R.string.email),
    context.getString(R.string.google),
    context.getString(R.string.huawei_id),
)

/**
 * Shows [choices] under the title [titleRes] in a single-select dialog and emits the index picked.
 */
fun showChoiceDialog(fragment: Fragment, titleRes: Int, choices: List<String>): Observable<Int> =
    BasicSingleSelectDialogs.createForFragmentWithOptions(fragment, choices, fragment.getString(titleRes))
