/*
 * The setters and addHeaderView take effect only when called before subscribing, since
 * subscribeActual reads them as it builds the window. Each subscription builds a fresh
 * PopupWindow, with the optional header above a horizontal row of items, and keeps it in
 * popupWindow for dismiss(). Disposing dismisses the window without completing the observer.
 * Dismissal by a tap, an outside touch or dismiss() completes it.
 */
package com.zenrimex.cyvabex.popup

import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import menu.PopupItem

/**
 * A popup of action items shown next to a chat message. Subscribing shows it; each tapped item's id
 * is emitted, and the stream completes when the popup is dismissed. With autoDismiss (the default)
 * a tap also dismisses it.
 */
class RxPopupFlexView(private val view: View, private val items: List<PopupItem>, private val alignEnd: Boolean) :
  Observable<Int>() {

  private var anchorView: View = view
  private var yOffset = 0
  private var autoDismiss = true
  private var headerView: View? = null
  private var headerOffsetY = 0
  private var popupWindow: PopupWindow? = null

  fun setAnchorView(anchor: View): RxPopupFlexView = apply { anchorView = anchor }

  fun setYOffset(offset: Int): RxPopupFlexView = apply { yOffset = offset }

  fun setAutoDismiss(dismiss: Boolean): RxPopupFlexView = apply { autoDismiss = dismiss }

  /** A view shown above the items, such as the reaction row. */
  fun addHeaderView(header: View, offsetY: Int = 0) {
    headerView = header
    headerOffsetY = offsetY
  }

  fun dismiss() {
    popupWindow?.dismiss()
  }

  override fun subscribeActual(observer: Observer<in Int>) {
    val context = view.context
    val content = LinearLayout(context)
    content.orientation = LinearLayout.VERTICAL
    headerView?.let { header ->
      (header.parent as? ViewGroup)?.removeView(header)
      content.addView(header)
      (header.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = headerOffsetY
    }
    val row = LinearLayout(context)
    row.orientation = LinearLayout.HORIZONTAL
    content.addView(row)
    // Focusable, so the popup takes touches and back presses while it is shown.
    val window = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
    window.setBackgroundDrawable(ColorDrawable(0xFFFFFFFF.toInt()))
    window.isOutsideTouchable = true
    for (item in items) {
      val itemView = TextView(context)
      itemView.setText(item.title)
      itemView.gravity = Gravity.CENTER
      // An icon of 0 means none; otherwise the icon is drawn above the title.
      if (item.icon != 0) itemView.setCompoundDrawablesWithIntrinsicBounds(0, item.icon, 0, 0)
      itemView.setOnClickListener {
        observer.onNext(item.id)
        if (autoDismiss) window.dismiss()
      }
      row.addView(itemView)
    }
    popupWindow = window
    // dispose dismisses only once; its flag then keeps the dismiss listener from calling
    // onComplete.
    val disposable = object : Disposable {
      private var disposed = false
      override fun dispose() {
        if (!disposed) {
          disposed = true
          window.dismiss()
        }
      }

      override fun isDisposed() = disposed
    }
    window.setOnDismissListener {
      if (!disposable.isDisposed) observer.onComplete()
      // Cleared, so a later dismiss() does nothing.
      popupWindow = null
    }
    // The observer gets its Disposable before the window appears, as Rx requires before any
    // onNext.
    observer.onSubscribe(disposable)
    // Drops below anchorView, yOffset pixels further down, aligned to its end or start edge by
    // alignEnd.
    window.showAsDropDown(anchorView, 0, yOffset, if (alignEnd) Gravity.END else Gravity.START)
  }
}
