/*
 * Shows one text string taken from the fragment arguments and dismisses itself when that text is
 * tapped. A caller can attach a DialogResultCallback through setSubject. Each time the view is
 * destroyed, the attached callback receives true and then completion, so the caller learns the
 * view was torn down.
 */
package app.fragment

import android.os.Bundle
import android.view.View
import callback.DialogResultCallback
import com.zenrimex.cyvabex.base.BaseTrackFragment2
import databinding.DialogFragmentTextDetailBinding
import app.res.ResourceIds2
import app.binding2.ViewBindingDelegate

class TextDetailDialogFragment : BaseTrackFragment2() {

    private val bindingDelegate = ViewBindingDelegate<DialogFragmentTextDetailBinding>()
    private val binding: DialogFragmentTextDetailBinding by bindingDelegate

    override fun getClassName(): String = "TextDetailDialogFragment"

    private var subject: DialogResultCallback? = null

    fun getSubject(): DialogResultCallback? = subject

    fun setSubject(subject: DialogResultCallback) {
        this.subject = subject
    }

    override fun getLayoutId(): Int = ResourceIds2.dialogFragmentTextDetail

    override fun onDestroyView() {
        subject?.let {
            it.onNext(true)
            it.onComplete()
        }

        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(binding) {
            // The text is read from the "extra_content" argument. requireArguments throws if the
            // fragment has no arguments, and a missing key gives null.
            text.text = requireArguments().getString("extra_content")
            text.setOnClickListener { dismiss() }
        }
    }

    override fun getTrackFrom(): String = ""

    companion object
}
