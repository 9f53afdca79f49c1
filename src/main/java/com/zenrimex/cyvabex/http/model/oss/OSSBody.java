/*
 * Gathers the details of an uploaded item: usage, a list of strings, suffix, MD5, size as text, a
 * video length in a long and a target user id. Each instance is stamped with the current user's id
 * when it is constructed.
 */
package com.zenrimex.cyvabex.http.model.oss;

import com.zenrimex.cyvabex.http.model.BaseBody;
import com.zenrimex.cyvabex.profile.JTProfileManager;

import java.util.List;

public class OSSBody extends BaseBody {
    /**
     * Read once when the object is built, so a later change of signed-in user does not alter an
     * existing instance.
     */
    private final String uid = JTProfileManager.getInstance().getUserId();
    private final String usage;
    private final List<String> ossList;
    private final String suffix;
    private final String md5;
    private final String size;
    private final long videoSec;
    private final String toUid;

    public OSSBody(String usage, List<String> ossList, String suffix, String md5, String size, long videoSec, String toUid) {
        this.usage = usage;
        // The list is kept by reference, not copied, so later changes by the caller show up in
        // this object and in its toString.
        this.ossList = ossList;
        this.suffix = suffix;
        this.md5 = md5;
        this.size = size;
        this.videoSec = videoSec;
        this.toUid = toUid;
    }

    @Override
    public String toString() {
        // uid is left out of the text form.
        return "OSSBody{" +
                "usage='" + usage + '\'' +
                ", ossList=" + ossList +
                ", suffix='" + suffix + '\'' +
                ", md5='" + md5 + '\'' +
                ", size='" + size + '\'' +
                ", videoSec=" + videoSec +
                ", toUid='" + toUid + '\'' +
                '}';
    }
}
