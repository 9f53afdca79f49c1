/*
 * Parcelable action for the pick-user screen's button. onButtonClick receives the chosen people
 * group and the fragment and returns an Observable, which here always emits a single TRUE. The
 * object has no state, so writeToParcel writes nothing and the Parcel constructor reads nothing.
 */
package com.zenrimex.cyvabex.ui.pick;

import android.os.Parcel;
import android.os.Parcelable;

import app.group3.PeopleGroup;
import app.group3.PickUserFragment;

import io.reactivex.rxjava3.core.Observable;

public class PickUserButtonClickFunction implements Parcelable {

    public PickUserButtonClickFunction() {
    }

    public Observable onButtonClick(PeopleGroup peopleGroup, PickUserFragment fragment) {
        return Observable.just(Boolean.TRUE);
    }

    public PickUserButtonClickFunction(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR rebuilds instances from a Parcel, which matches writeToParcel writing nothing.
     */
    public static final Creator<PickUserButtonClickFunction> CREATOR = new Creator<PickUserButtonClickFunction>() {
        @Override
        public PickUserButtonClickFunction createFromParcel(Parcel in) {
            return new PickUserButtonClickFunction(in);
        }

        @Override
        public PickUserButtonClickFunction[] newArray(int size) {
            return new PickUserButtonClickFunction[size];
        }
    };
}
