package app.oss;

import kotlin.collections.CollectionsKt;

import java.util.List;

public abstract class UploadChannels {
    /**
     * The list is built by CollectionsKt.listOf from this two-element array.
     */
    public static final List<String> CHANNELS = CollectionsKt.listOf(new String[]{"google", "aliyun"});
}
