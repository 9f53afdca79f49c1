/*
 * Wraps a dropdown list as an Observable<Int>: each subscription builds its own popup, list and
 * adapter from itemList, shows it at anchorView and emits the clicked row position.
 * ItemClickDisposable is both the list's click listener and the disposable handed to the observer,
 * so disposing detaches the listener. Dismissal of the popup, including the dismiss after a click,
 * completes the stream; clicking the third row gives onNext(2) and then onComplete. A gravity of 0
 * positions by the float offsets and gaps; any other value uses the integer offset and size
 * fields.
 */
package popup

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView

import androidx.databinding.DataBindingUtil

import app.databinding.WrapListBinding

import app.res.ResourceIds2

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.core.Observable

import io.reactivex.rxjava3.android.MainThreadDisposable

class DropdownPopupObservable(private val anchorView: View, private val offsetX: Float, private val offsetY: Float, private val gapX: Float, private val gapY: Float,
                              private val itemList: List<String>, private val gravity: Int = 0) : Observable<Int>() {
    private var xOffset: Int = 0
    private var yOffset: Int = 0
    private var width: Int = 0
    private var height: Int = 0
    private var maxHeight: Int = 0

    override fun subscribeActual(observer: Observer<in Int>) {
        val context = anchorView.context
        val stringArray = itemList.toTypedArray()
        val dropdownPopup = DropdownPopup.create(context).setMaxHeight(maxHeight)
        val wrapListBinding = DataBindingUtil.bind<WrapListBinding>(View.inflate(context, ResourceIds2.wrapListLayout, null))!!
        val adapter = ArrayAdapter<String>(context, ResourceIds2.listItemLayout, stringArray)
        wrapListBinding.listView.adapter = adapter
        wrapListBinding.listView.isVerticalScrollBarEnabled = false
        wrapListBinding.listView.divider = null
        val disposable = ItemClickDisposable(dropdownPopup!!, wrapListBinding.listView, observer)
        wrapListBinding.listView.onItemClickListener = disposable
        // onSubscribe is delivered before the popup is shown, as Rx requires it to precede any
        // onNext or onComplete.
        observer.onSubscribe(disposable)

        // Every dismissal path ends in onComplete, so a subscriber receives at most one position
        // per showing.
        val finalDropdownPopup = dropdownPopup.setContentView(wrapListBinding.root).setOnDismissListener { observer.onComplete() }
        if (gravity == 0) {
            finalDropdownPopup.showAtAnchor(anchorView, offsetX, offsetY, gapX, gapY)
        } else {
            finalDropdownPopup.showAtAnchorOffset(anchorView, xOffset, yOffset, width, height)
        }
    }

    /**
     * As a MainThreadDisposable, its onDispose runs on the main thread, where touching the
     * ListView is allowed.
     */
    private class ItemClickDisposable(private val popup: DropdownPopup, private val listView: ListView, private val observer: Observer<in Int>) : MainThreadDisposable(), AdapterView.OnItemClickListener {
        override fun onDispose() {
            listView.onItemClickListener = null
        }

        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            // After disposal a click emits nothing but still closes the popup.
            if (!isDisposed) {
                observer.onNext(position)
            }
            if (popup.isShowing()) {
                popup.dismiss()
            }
        }
    }
}
