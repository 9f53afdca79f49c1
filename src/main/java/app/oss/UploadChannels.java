package app.oss;

import em.r_2;

import java.util.List;

public abstract class UploadChannels {
    /**
     * The list is built by r_2.g from this two-element array.
     */
    public static final List CHANNELS = r_2.g(new String[]{"google", "aliyun"});
}
