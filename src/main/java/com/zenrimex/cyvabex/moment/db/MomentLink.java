package com.zenrimex.cyvabex.moment.db;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.annotations.RealmField;

/**
 * Realm-stored link holding an id, uid and name. It is parceled as three strings in a fixed order.
 */
public class MomentLink extends RealmObject implements Parcelable {
    @RealmField("url")
    public String id;

    public String uid;

    public String name;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    // A shared link under the names that the moment code uses: the url is the stored id; as the
    // publish page fills them, name holds the icon (image) url and uid the fetched title.
    public String getUrl() {
        return id;
    }

    public void setUrl(String url) {
        this.id = url;
    }

    public String getIconUrl() {
        return name;
    }

    public void setIconUrl(String iconUrl) {
        this.name = iconUrl;
    }

    public String getLink() {
        return name;
    }

    public String getImage() {
        return name;
    }

    public String getTitle() {
        return uid;
    }

    public void setTitle(String title) {
        this.uid = title;
    }

    /** The url's host, shown where the link has no title. */
    public String getDomain() {
        return id == null ? null : android.net.Uri.parse(id).getHost();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the read order in the Parcel constructor, because the fields
        // are matched by position, not by name.
        parcel.writeString(getId());
        parcel.writeString(getUid());
        parcel.writeString(getName());
    }

    public static final Creator<MomentLink> CREATOR = new Creator<MomentLink>() {
        @Override
        public MomentLink createFromParcel(Parcel parcel) {
            return new MomentLink(parcel);
        }

        @Override
        public MomentLink[] newArray(int i) {
            return new MomentLink[i];
        }
    };

    public MomentLink(Parcel parcel) {
        setId(parcel.readString());
        setUid(parcel.readString());
        setName(parcel.readString());
    }

    /**
     * Realm needs a public no-argument constructor to create managed instances.
     */
    public MomentLink() {
    }
}
