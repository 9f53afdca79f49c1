/*
 * Holds a storage provider name, a URL and an MD5 string together with the current user's id. The
 * field initializer reads that id from the profile singleton each time an instance is constructed.
 */
package com.zenrimex.cyvabex.http.model.oss;

import com.zenrimex.cyvabex.http.model.BaseBody;
import com.zenrimex.cyvabex.profile.JTProfileManager;

public class EncryptOSSBody extends BaseBody {
    private final String uid = JTProfileManager.getInstance().getUserId();
    private final String provider;
    private final String url;
    private final String md5;

    public EncryptOSSBody(String provider, String url, String md5) {
        this.provider = provider;
        this.url = url;
        this.md5 = md5;
    }

    @Override
    public String toString() {
        // The text form leaves out uid.
        return "EncryptOSSBody{" +
                "provider='" + provider + '\'' +
                ", url='" + url + '\'' +
                ", md5='" + md5 + '\'' +
                '}';
    }
}
