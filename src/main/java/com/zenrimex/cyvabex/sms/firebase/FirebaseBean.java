/*
 * A Parcelable holder for one text string. writeToParcel and the Parcel constructor must handle
 * the same fields in the same order, and CREATOR rebuilds instances from a Parcel.
 */
package com.zenrimex.cyvabex.sms.firebase;

import android.os.Parcel;
import android.os.Parcelable;

public class FirebaseBean implements Parcelable {
    public String text;

    public FirebaseBean(String text) {
        this.text = text;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public FirebaseBean(Parcel in) {
        // Reads back the single string that writeToParcel wrote. A field added to one side must be
        // added to the other in the same position.
        this.text = in.readString();
    }

    public static final Creator<FirebaseBean> CREATOR = new Creator<FirebaseBean>() {
        @Override
        public FirebaseBean createFromParcel(Parcel source) {
            return new FirebaseBean(source);
        }

        @Override
        public FirebaseBean[] newArray(int size) {
            return new FirebaseBean[size];
        }
    };
}
