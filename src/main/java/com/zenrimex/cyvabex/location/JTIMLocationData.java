/*
 * Holds a named place with an address and coordinates, so it can be passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the fields in
 * the same order: name, address, longitude, then latitude. CREATOR uses that constructor to
 * rebuild the object.
 */
package com.zenrimex.cyvabex.location;

import android.os.Parcel;
import android.os.Parcelable;

public class JTIMLocationData implements Parcelable {
    public String name;
    public String address;
    public double longitude;
    public double latitude;

    /**
     * The parameters come as latitude then longitude, the reverse of the order in which the fields
     * are stored in the parcel, so callers must pass them in this order.
     */
    public JTIMLocationData(String name, String address, double latitude, double longitude) {
        this.name = name;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "JTIMLocationData{" +
                "name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                '}';
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change here must be mirrored in the Parcel constructor, since fields are read back
        // by position, not by name.
        dest.writeString(name);
        dest.writeString(address);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
    }

    public static final Creator<JTIMLocationData> CREATOR = new Creator<JTIMLocationData>() {
        @Override
        public JTIMLocationData createFromParcel(Parcel source) {
            return new JTIMLocationData(source);
        }

        @Override
        public JTIMLocationData[] newArray(int size) {
            return new JTIMLocationData[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Swapping the two readDouble
     * calls would swap longitude and latitude without any error.
     */
    public JTIMLocationData(Parcel in) {
        name = in.readString();
        address = in.readString();
        longitude = in.readDouble();
        latitude = in.readDouble();
    }
}
