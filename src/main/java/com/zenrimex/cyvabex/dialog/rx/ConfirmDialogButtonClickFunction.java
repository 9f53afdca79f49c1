/*
 * Default confirm-button action, returning an Observable that emits TRUE at once; onButtonClick is
 * public and non-final, so a subclass can replace it. It is Parcelable but writes no state.
 */
package com.zenrimex.cyvabex.dialog.rx;

import android.os.Parcel;
import android.os.Parcelable;

import app.dialog.ConfirmDialogFragment;

import org.json.JSONException;

import io.reactivex.rxjava3.core.Observable;

public class ConfirmDialogButtonClickFunction implements Parcelable {

    public
    Observable onButtonClick(final ConfirmDialogFragment dialog) throws JSONException {
        // Emits a single TRUE and completes; the dialog parameter is not used here.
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

    public ConfirmDialogButtonClickFunction() {
    }

    public ConfirmDialogButtonClickFunction(Parcel in) {
    }

    /**
     * Always rebuilds this base class, so a subclass sent through a Parcel comes back as the
     * default action without its overrides.
     */
    public static final Parcelable.Creator<ConfirmDialogButtonClickFunction> CREATOR = new Parcelable.Creator<ConfirmDialogButtonClickFunction>() {
        @Override
        public ConfirmDialogButtonClickFunction createFromParcel(Parcel source) {
            return new ConfirmDialogButtonClickFunction(source);
        }

        @Override
        public ConfirmDialogButtonClickFunction[] newArray(int size) {
            return new ConfirmDialogButtonClickFunction[size];
        }
    };
}
