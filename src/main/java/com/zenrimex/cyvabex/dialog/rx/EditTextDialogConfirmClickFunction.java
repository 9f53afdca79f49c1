/*
 * Default confirm action for a text-input dialog, adapting RxJava's untyped two-argument
 * BiFunction to a typed onConfirm(text, dialog) that emits TRUE. It writes nothing to a Parcel,
 * and its CREATOR always builds this base class.
 */
package com.zenrimex.cyvabex.dialog.rx;

import android.os.Parcel;
import android.os.Parcelable;

import app.dialog.EditTextDialogFragment;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.functions.BiFunction;

public class EditTextDialogConfirmClickFunction implements BiFunction, Parcelable {

    @Override
    public
    Object apply(Object s, Object dialog) {
        // The first argument must be a String and the second an EditTextDialogFragment, or the
        // casts throw ClassCastException; a null in either place passes its cast.
        return onConfirm((String) s, (EditTextDialogFragment) dialog);
    }

    public
    Observable onConfirm(String text, final EditTextDialogFragment dialog) {
        // Accepts any text, including empty text, by emitting a single TRUE and completing.
        return Observable.just(Boolean.TRUE);
    }

    @Override
    public
    int describeContents() {
        return 0;
    }

    @Override
    public
    void writeToParcel(Parcel dest, int flags) {

    }

    public EditTextDialogConfirmClickFunction() {
    }

    public EditTextDialogConfirmClickFunction(Parcel in) {
    }

    /**
     * A subclass sent through a Parcel comes back as this base class, without its onConfirm
     * override.
     */
    public static final Parcelable.Creator<EditTextDialogConfirmClickFunction> CREATOR = new Parcelable.Creator<EditTextDialogConfirmClickFunction>() {
        @Override
        public EditTextDialogConfirmClickFunction createFromParcel(Parcel source) {
            return new EditTextDialogConfirmClickFunction(source);
        }

        @Override
        public EditTextDialogConfirmClickFunction[] newArray(int size) {
            return new EditTextDialogConfirmClickFunction[size];
        }
    };
}
