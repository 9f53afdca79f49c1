/*
 * A parcelable hook whose createView returns null unless a subclass overrides it. Nothing is
 * written to the parcel, and CREATOR always rebuilds the base class, so a subclass's override does
 * not come back from a parcel.
 */
package com.zenrimex.cyvabex.dialog.rx

import android.os.Parcel
import android.os.Parcelable
import android.view.View

open class ConfirmDialogCustomPanelFunction : Parcelable {

    open fun createView(): View? {
        return null
    }

    constructor()

    constructor(parcel: Parcel) : this()

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

    companion object CREATOR : Parcelable.Creator<ConfirmDialogCustomPanelFunction> {
        override fun createFromParcel(parcel: Parcel): ConfirmDialogCustomPanelFunction {
            return ConfirmDialogCustomPanelFunction(parcel)
        }

        override fun newArray(size: Int): Array<ConfirmDialogCustomPanelFunction?> {
            return arrayOfNulls(size)
        }
    }
}
