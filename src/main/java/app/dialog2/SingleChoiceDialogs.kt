/*
 * Wraps SingleChoiceBottomSheetDialogFragment in an RxJava Observable of Int, so callers receive
 * the user's choice as a stream. The factory functions pick a fragment manager, either a
 * fragment's child manager or an activity's support manager, and build a SingleChoiceObservable;
 * nothing is shown until someone subscribes. Each subscription creates and shows a new dialog,
 * packs the list and the optional adapter and header functions into its arguments, and attaches a
 * SingleChoiceListener. That listener forwards selections, child clicks and cancels to the
 * observer until it is disposed, and disposing it detaches it from the fragment.
 */
package app.dialog2

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.zenrimex.cyvabex.dialog.SingleChoiceBottomSheetDialogFragment
import com.zenrimex.cyvabex.dialog.SingleChoiceBottomSheetDialogFragment.SingleChoiceAdapterFunction
import com.zenrimex.cyvabex.dialog.SingleChoiceBottomSheetDialogFragment.SingleChoiceHeaderFunction
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.android.MainThreadDisposable

abstract class SingleChoiceDialogs {
    companion object Factory {
        fun createForFragment(
            fragment: Fragment, dataList: ArrayList<*>
        ): Observable<Int> {
            // Passes no header, so the dialog receives null as its header function.
            return createForFragmentWithHeader(fragment, dataList)
        }

        /**
         * Return single data
         */
        fun createForFragmentWithHeader(
            fragment: Fragment,
            dataList: ArrayList<*>,
            headerFunction: SingleChoiceHeaderFunction? = null
        ): Observable<Int> {
            // The adapter function is null here; only the header function varies between these
            // factories.
            return SingleChoiceObservable(fragment.childFragmentManager, dataList, null, headerFunction)
        }

        /** [createForFragmentWithHeader] for a list of choices and a header. */
        fun showDialog(
            fragment: Fragment,
            dataList: List<*>,
            headerFunction: SingleChoiceHeaderFunction?
        ): Observable<Int> = createForFragmentWithHeader(fragment, ArrayList(dataList), headerFunction)

        @JvmOverloads
        fun show(
            fragment: Fragment,
            dataList: List<*>,
            headerFunction: SingleChoiceHeaderFunction? = null
        ): Observable<Int> = showDialog(fragment, dataList, headerFunction)

        /** The factory itself, as Java and Kotlin callers reach it. */
        @JvmField
        val factory: Factory = this

        /**
         * INSTANCE and factory both point at this same companion object.
         */
        @JvmField
        val INSTANCE: Factory = this

        fun createForActivity(
            activity: FragmentActivity, dataList: ArrayList<*>
        ): Observable<Int> {
            return createForActivityWithHeader(activity, dataList)
        }

        /**
         * Return single data
         */
        fun createForActivityWithHeader(
            activity: FragmentActivity,
            dataList: ArrayList<*>,
            headerFunction: SingleChoiceHeaderFunction? = null
        ): Observable<Int> {
            return SingleChoiceObservable(activity.supportFragmentManager, dataList, null, headerFunction)
        }
    }

    class SingleChoiceObservable(
        private val manager: FragmentManager,
        private val dataList: List<*>?,
        private val adapterFunction: SingleChoiceAdapterFunction? = null,
        private val headerFunction: SingleChoiceHeaderFunction? = null
    ) : Observable<Int>() {
        /**
         * Every subscription builds and shows its own dialog, so two subscribers to one observable
         * get two dialogs.
         */
        override fun subscribeActual(observer: Observer<in Int>) {
            val fragment = SingleChoiceBottomSheetDialogFragment()
            fragment.arguments = bundleOf(
                "extra_data_list" to dataList,
                "extra_get_adapter_function" to adapterFunction,
                "extra_get_header_view_function" to headerFunction
            )
            // DialogFragment.show commits its transaction asynchronously, so the listener attached
            // below is in place before the dialog can report anything.
            fragment.show(manager, "SingleChoiceBottomSheetDialog")
            val listener = SingleChoiceListener(fragment, observer)
            // The observer receives its Disposable before the listener is attached, so it can
            // already dispose by the time any event arrives.
            observer.onSubscribe(listener)
            fragment.setListener(listener)
        }
    }

    class SingleChoiceListener(
        private val fragment: SingleChoiceBottomSheetDialogFragment,
        private val observer: Observer<in Int>
    ) : MainThreadDisposable(), SingleChoiceBottomSheetDialogFragment.SingleChoiceListener {
        override fun onItemSelected(index: Int) {
            // Events are forwarded only while isDisposed() is false; a selection delivers the
            // index and then completes.
            if (!isDisposed()) {
                observer.onNext(index)
                observer.onComplete()
            }
        }

        /**
         * Unlike a selection, a child click does not complete the stream. One subscription can
         * therefore receive, say, indices 2 and 5 from child clicks before a selection or a cancel
         * ends it.
         */
        override fun onChildClicked(index: Int) {
            if (!isDisposed()) {
                observer.onNext(index)
            }
        }

        /**
         * MainThreadDisposable runs onDispose once, on the main thread; clearing the listener
         * stops the fragment from calling into this observer afterwards.
         */
        override fun onDispose() {
            fragment.setListener(null)
        }

        /**
         * A cancel completes the stream without a value, so a subscriber collecting it with toList
         * gets an empty list.
         */
        override fun onCancel() {
            if (!isDisposed()) {
                observer.onComplete()
            }
        }
    }
}
