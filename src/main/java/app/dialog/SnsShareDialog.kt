/*
 * Shows a bottom-sheet share menu and reports each choice to a caller-supplied PublishSubject as a
 * KeyedConfig. The menu items and the config come from DialogLauncher.sharedConfig; if that is
 * missing, the dialog closes at once. A menu whose single item has id 1 emits that choice directly
 * without showing the list. Every dismissal completes the subject.
 */
package app.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config3.KeyedConfig
import app.config3.MenuItems as SnsShareUtils
import com.cyvabex.R
import io.reactivex.rxjava3.subjects.PublishSubject
import app.dialog2.DialogLauncher

class SnsShareDialog : BaseConfirmDialogFragment() {

    private var listener: PublishSubject<KeyedConfig>? = null
    override fun getLayoutId(): Int = R.layout.sns_share_dialog

    override fun getTrackFrom(): String {
        return "snsShare"
    }

    override fun isBottomSheet(): Boolean {
        return true
    }

    private lateinit var title: String
    private lateinit var tvTitle: TextView
    private lateinit var recyclerView: RecyclerView

    fun getListener(): PublishSubject<KeyedConfig>? = listener

    fun notifyComplete() {
        listener?.onComplete()
    }

    fun emitResult(result: KeyedConfig) {
        listener?.onNext(result)
    }

    fun setListener(subject: PublishSubject<KeyedConfig>) {
        listener = subject
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance across configuration changes, so the listener subject set by the
        // caller is not lost.
        retainInstance = true
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Completion also follows an emitted result, because each emitting path dismisses or
        // leaves it to the user.
        notifyComplete()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.cancel).setOnClickListener {
            dismiss()
        }
        tvTitle = view.findViewById(R.id.title)
        recyclerView = view.findViewById(R.id.recycler_view)
        val config = DialogLauncher.sharedConfig ?: run {
            dismiss()
            return
        }
        // The "arg_title" argument must be present, or the !! throws.
        title = requireArguments().getString("arg_title")!!
        val type = config.getType()
        val enableAnonymous = config.getIcon()?.isEnabled() == true
        val items = when (type) {
            3 -> SnsShareUtils.createMenuItems(enableAnonymous)
            else -> SnsShareUtils.createDefaultMenuItems()
        }
        // A single item with id 1 needs no choice, so it is emitted at once and the title and list
        // are never filled.
        if (items.size == 1 && (items[0] as SnsShareUtils.MenuAdapter.MenuItem2).id == 1) {
            emitResult(KeyedConfig(1, config))
            dismiss()
            return
        }
        tvTitle.text = title
        recyclerView.run {
            setHasFixedSize(true)
            val menuAdapter = SnsShareUtils.MenuAdapter(requireContext(), items)
            menuAdapter.setItemClickListener {
                // A tap emits but does not dismiss, so several taps emit several values before
                // completion.
                emitResult(KeyedConfig((it.tag as SnsShareUtils.MenuAdapter.MenuItem2).id, config))
            }
            adapter = menuAdapter
        }
    }

}
