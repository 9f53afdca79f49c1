/*
 * Shows a bottom-sheet list of choices and reports the user's pick through a SingleChoiceListener.
 * The rows come from a parcelled list of BaseQuickSingleChoiceData under "extra_data_list". When
 * that list is absent, they come from a SingleChoiceAdapterFunction parcelled under
 * "extra_get_adapter_function", and an optional SingleChoiceHeaderFunction adds a view above the
 * list. A row tap sends its itemId to onItemSelected and a tap on a row's image sends
 * childClickable to onChildClicked; both then dismiss, while cancelling calls onCancel. The
 * listener lives only in a field set through setListener, so it is not carried in the arguments.
 */
package com.zenrimex.cyvabex.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import androidx.annotation.ColorInt
import androidx.core.os.BundleCompat
import account.ViewClickObservables
import app.databinding.RecyclerContainerBinding
import app.binding2.ViewBindingDelegate
import app.dialog.BaseConfirmDialogFragment
import app.lifecycle.LifecycleEvent
import app.res.ResourceIds2
import app.res.ViewIds
import app.util2.ViewUtils
import util.resolveAttrValue
import util.setChildClickableBackground
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zenrimex.cyvabex.view.VectorCompatTextView
import kotlin.properties.ReadOnlyProperty

class SingleChoiceBottomSheetDialogFragment : BaseConfirmDialogFragment() {

    private val bindingDelegate: ReadOnlyProperty<SingleChoiceBottomSheetDialogFragment, RecyclerContainerBinding> =
            ViewBindingDelegate()

    private val binding: RecyclerContainerBinding by bindingDelegate

    private var listener: SingleChoiceListener? = null

    override fun getLayoutId(): Int = ResourceIds2.fragmentBottomSheetDialogSingleChoice

    override fun isBottomSheet() = true

    /**
     * Runs only when the dialog is cancelled, for instance by back or an outside tap, so a pick
     * that ends in dismiss() does not also report onCancel.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onCancel()
    }

    /**
     * A fragment rebuilt from saved state is closed at once, since the listener is a plain field
     * and a restored instance has none to report to.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            dismissAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        // Clears the adapter before the base class tears down the view, so the RecyclerView drops
        // its link to the adapter and its click listeners.
        binding.recyclerView.adapter = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewUtils.adjustDialogWidth(binding.container)

        // A non-null list selects the built-in SingleChoiceAdapter; otherwise the adapter function
        // path below is required.
        val subItems = BundleCompat.getParcelableArrayList(requireArguments(), "extra_data_list", BaseQuickSingleChoiceData::class.java)
        if (subItems != null) {
            val adapter = SingleChoiceAdapter(subItems)
            // Selection reports the row's itemId and closes; a null item at the position is
            // ignored and the sheet stays open.
            adapter.setOnItemClickListener { _, _, position ->
                val item = adapter.getItem(position) as BaseQuickSingleChoiceData?
                if (item != null) {
                    listener?.onItemSelected(item.itemId)
                    dismiss()
                }
            }
            // Fires only for rows whose childClickable is non-zero, since bindItem registers the
            // image as a click child just then; that value itself is reported, e.g. a row built
            // with childClickable = 3 sends 3 to onChildClicked.
            adapter.setOnItemChildClickListener { _, _, position ->
                val item = adapter.getItem(position) as BaseQuickSingleChoiceData?
                if (item != null) {
                    listener?.onChildClicked(item.childClickable)
                    dismiss()
                }
            }
            adapter.bindToRecyclerView(binding.recyclerView)
        } else {
            // Both the function and its adapter are required here: a missing argument or a null
            // createAdapter result throws at the !! operators. No child-click handler is attached
            // on this path.
            val adapterFunction = BundleCompat.getParcelable(requireArguments(), "extra_get_adapter_function", SingleChoiceAdapterFunction::class.java)
            val adapter = adapterFunction!!.createAdapter(this)!!
            adapter.setOnItemClickListener { _, _, position ->
                val item = adapter.getItem(position)
                // Rows from a custom adapter may be SingleChoiceData or BaseQuickSingleChoiceData;
                // any other row type yields null and the tap is ignored.
                val itemId = (item as? SingleChoiceData)?.itemId ?: (item as? BaseQuickSingleChoiceData)?.itemId
                if (itemId != null) {
                    listener?.onItemSelected(itemId)
                    dismiss()
                }
            }
            adapter.bindToRecyclerView(binding.recyclerView)
        }
        // The optional header goes in at index 0 of the container, above the list, and the list's
        // top padding is set to zero so no gap sits under the header.
        BundleCompat.getParcelable(requireArguments(), "extra_get_header_view_function", SingleChoiceHeaderFunction::class.java)?.let { headerFunction ->
            val header = headerFunction.createHeaderView(this)
            binding.container.addView(header, 0)
            binding.recyclerView.setPadding(binding.recyclerView.paddingLeft, 0, binding.recyclerView.paddingRight,
                    binding.recyclerView.paddingBottom)
        }

        // Clicks on the root view, through ViewClickObservables.throttledClicks, close the sheet;
        // the subscription ends with the view, so a recreated view subscribes afresh.
        ViewClickObservables.throttledClicks(view)
                .doOnNext { dismiss() }
                .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
                .subscribe()
    }

    fun setListener(listener: SingleChoiceListener?) {
        this.listener = listener
    }

    override fun getTrackFrom() = "basicSingleSelect"

    /**
     * Adapter function that carries its own list; items is lateinit and must be assigned before
     * createAdapter runs, or reading it throws.
     */
    class BaseQuickSingleChoiceAdapterFunction : SingleChoiceAdapterFunction() {

        lateinit var items: List<BaseQuickSingleChoiceData>

        override fun createAdapter(fragment: SingleChoiceBottomSheetDialogFragment): BaseQuickAdapter<*, *> = SingleChoiceAdapter(items)
    }

    /**
     * Parcelable factory for a custom adapter: subclasses override createAdapter, while the base
     * returns null. Only one marker int is written and read back, and the creator returns a plain
     * base instance.
     */
    open class SingleChoiceAdapterFunction : Parcelable {

        open fun createAdapter(fragment: SingleChoiceBottomSheetDialogFragment): BaseQuickAdapter<*, *>? = null

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        class AdapterFunctionCreator : Parcelable.Creator<SingleChoiceAdapterFunction> {

            override fun createFromParcel(source: Parcel): SingleChoiceAdapterFunction {
                source.readInt()
                return SingleChoiceAdapterFunction()
            }

            override fun newArray(size: Int): Array<SingleChoiceAdapterFunction?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SingleChoiceAdapterFunction> = AdapterFunctionCreator()
        }
    }

    /**
     * Same pattern as SingleChoiceAdapterFunction, for the optional header: subclasses override
     * createHeaderView and the base returns null.
     */
    open class SingleChoiceHeaderFunction : Parcelable {

        open fun createHeaderView(fragment: SingleChoiceBottomSheetDialogFragment): View? = null

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        class HeaderFunctionCreator : Parcelable.Creator<SingleChoiceHeaderFunction> {

            override fun createFromParcel(source: Parcel): SingleChoiceHeaderFunction {
                source.readInt()
                return SingleChoiceHeaderFunction()
            }

            override fun newArray(size: Int): Array<SingleChoiceHeaderFunction?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SingleChoiceHeaderFunction> = HeaderFunctionCreator()
        }
    }

    /**
     * Minimal row model for custom adapters; only itemId is parcelled, and it is what the click
     * handler on the adapter function path reads.
     */
    open class SingleChoiceData(val itemId: Int) : Parcelable {

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(itemId)
        }

        class SingleChoiceDataCreator : Parcelable.Creator<SingleChoiceData> {

            override fun createFromParcel(source: Parcel): SingleChoiceData = SingleChoiceData(
                    source.readInt())

            override fun newArray(size: Int): Array<SingleChoiceData?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SingleChoiceData> = SingleChoiceDataCreator()
        }
    }

    /**
     * Row model for SingleChoiceAdapter. Zero in textColor, startIcon, imageResource or
     * childClickable means unset: theme text colour, no icon, hidden image and no image click
     * respectively.
     */
    class BaseQuickSingleChoiceData @JvmOverloads constructor(val itemId: Int, val title: String, @ColorInt val textColor: Int = 0,
            val startIcon: Int = 0, val imageResource: Int = 0, val childClickable: Int = 0) : Parcelable {

        override fun describeContents() = 0

        /**
         * Field order here must match the read order in BaseQuickDataCreator, since Parcel values
         * are positional.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(itemId)
            dest.writeString(title)
            dest.writeInt(textColor)
            dest.writeInt(startIcon)
            dest.writeInt(imageResource)
            dest.writeInt(childClickable)
        }

        class BaseQuickDataCreator : Parcelable.Creator<BaseQuickSingleChoiceData> {

            /**
             * title is always written from a non-null String, so the !! holds for parcels produced
             * by writeToParcel.
             */
            override fun createFromParcel(source: Parcel): BaseQuickSingleChoiceData = BaseQuickSingleChoiceData(
                    source.readInt(),
                    source.readString()!!,
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt()
            )

            override fun newArray(size: Int): Array<BaseQuickSingleChoiceData?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BaseQuickSingleChoiceData> = BaseQuickDataCreator()
        }
    }

    /**
     * Typed as BaseQuickAdapter<Any, …> so callers read rows through getItem and cast; convert
     * assumes every row is a BaseQuickSingleChoiceData and throws ClassCastException otherwise.
     */
    class SingleChoiceAdapter(data: List<BaseQuickSingleChoiceData>) : BaseQuickAdapter<Any, BaseViewHolder>(
            ResourceIds2.itemSingleChoice, data) {

        fun bindItem(helper: BaseViewHolder, item: BaseQuickSingleChoiceData) {
            helper.setText(ViewIds.itemTitle, item.title)
            if (item.textColor != 0) {
                helper.setTextColor(ViewIds.itemTitle, item.textColor)
            } else {
                // With no explicit colour the theme's primary text colour is used, which also
                // resets a recycled row that had a custom colour.
                helper.setTextColor(ViewIds.itemTitle, mContext.resolveAttrValue(android.R.attr.textColorPrimary))
            }
            val mView: VectorCompatTextView = helper.getView(ViewIds.itemTitle)
            if (item.startIcon != 0) {
                mView.setVectorDrawableStart(item.startIcon)
            } else {
                // 0 clears the start icon when the item has none
                mView.setVectorDrawableStart(0)
            }
            if (item.imageResource != 0) {
                // setGone with true shows the image and with false hides it, so the image appears
                // only for rows with an imageResource.
                helper.setGone(ViewIds.itemImage, true).setImageResource(ViewIds.itemImage, item.imageResource)
            } else {
                helper.setGone(ViewIds.itemImage, false)
            }
            // Makes the image a click child so taps on it reach the fragment's item-child listener
            // instead of the row listener.
            if (item.childClickable != 0) {
                val childView: View = helper.getView(ViewIds.itemImage)
                childView.setChildClickableBackground()
                helper.addOnClickListener(ViewIds.itemImage)
            }
        }

        override fun convert(helper: BaseViewHolder, item: Any) {
            bindItem(helper, item as BaseQuickSingleChoiceData)
        }
    }

    /**
     * Callbacks to the host: onItemSelected and onChildClicked are each followed by dismissal,
     * while onCancel comes only from a cancel.
     */
    interface SingleChoiceListener {

        fun onItemSelected(itemId: Int)

        fun onChildClicked(childId: Int)

        fun onCancel()
    }

    companion object
}
