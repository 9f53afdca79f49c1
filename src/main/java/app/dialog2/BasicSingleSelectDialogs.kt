package app.dialog2

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.zenrimex.cyvabex.dialog.BasicSingleSelectDialogFragment
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.android.MainThreadDisposable

abstract class BasicSingleSelectDialogs {
    companion object Factory {
        /** The factory itself, as Java callers reach it. */
        @JvmField
        val INSTANCE: Factory = this

        /** A fragment's dialog of entries that carry their own value. */
        fun create(fragment: Fragment, items: List<BasicSingleSelectDialogFragment.ItemData>): Observable<Int> =
            createForFragmentWithOptions(fragment, items)

        fun createForFragment(
            fragment: Fragment, data: List<String>
        ): Observable<Int> {
            return createForFragmentWithOptions(fragment, data)
        }

        fun createForFragmentWithOptions(
            fragment: Fragment,
            data: List<String>,
            title: String? = null,
            hasCancelButton: Boolean = true
        ): Observable<Int> {
            // hasCancelButton defaults to true and reaches the dialog as "extra_has_show_cancel".
            return BasicSingleSelectObservable(fragment.childFragmentManager, data, title, hasCancelButton)
        }

        /**
         * For entries that carry their own value, which the choice reports. The dialog reads its
         * "extra_data" as these entries; the list is only handed on, so the cast changes nothing.
         */
        @Suppress("UNCHECKED_CAST")
        @JvmName("createForFragmentWithItems")
        fun createForFragmentWithOptions(
            fragment: Fragment,
            data: List<BasicSingleSelectDialogFragment.ItemData>,
            title: String? = null,
            hasCancelButton: Boolean = true
        ): Observable<Int> =
            BasicSingleSelectObservable(fragment.childFragmentManager, data as List<String>, title, hasCancelButton)

        fun createForActivityWithOptions(
            activity: FragmentActivity,
            data: List<String>,
            title: String? = null,
            hasCancelButton: Boolean = true
        ): Observable<Int> {
            return BasicSingleSelectObservable(activity.supportFragmentManager, data, title, hasCancelButton)
        }

        /** Emits the picked item's own value (ItemData.value), not its row. */
        fun createForActivity(
            activity: FragmentActivity,
            items: List<BasicSingleSelectDialogFragment.ItemData>,
            title: String? = null
        ): Observable<Int> {
            return BasicSingleSelectObservable(activity.supportFragmentManager, items, title, true)
        }
    }

    class BasicSingleSelectObservable(
        private val manager: FragmentManager,
        private val data: List<Any>,
        private val title: String?,
        private val hasShowCancel: Boolean
    ) : Observable<Int>() {
        /**
         * Each subscription shows its own dialog; the listener is set only after onSubscribe.
         */
        override fun subscribeActual(observer: Observer<in Int>) {
            val fragment = BasicSingleSelectDialogFragment()
            fragment.arguments = bundleOf(
                "extra_title" to title,
                "extra_has_show_cancel" to hasShowCancel
            )
            // The fragment reads ItemData rows; a plain text row reports its position.
            fragment.requireArguments().putParcelableArrayList("extra_data", ArrayList(data.mapIndexed { i, item ->
                item as? BasicSingleSelectDialogFragment.ItemData ?: BasicSingleSelectDialogFragment.ItemData(i, item.toString())
            }))
            fragment.show(manager, "SingleSelectDialog")
            val listener = BasicSingleSelectListener(fragment, observer)
            observer.onSubscribe(listener)
            fragment.setSelectListener(listener)
        }
    }

    class BasicSingleSelectListener(
        private val fragment: BasicSingleSelectDialogFragment,
        private val observer: Observer<in Int>
    ) : MainThreadDisposable(), BasicSingleSelectDialogFragment.SelectListener {
        /**
         * At most one index is delivered, then the stream completes, and nothing is forwarded once
         * isDisposed() is true.
         */
        override fun onSelected(index: Int) {
            if (!isDisposed()) {
                // An index of -1 completes without a value, so callers see an empty result rather
                // than an index.
                if (index != -1) {
                    observer.onNext(index)
                }
                observer.onComplete()
            }
        }

        override fun onDispose() {
            fragment.setSelectListener(null)
        }
    }
}
