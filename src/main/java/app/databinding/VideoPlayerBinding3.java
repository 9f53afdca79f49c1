/*
 * Holds the single video view of a player layout as a final field, set by the constructor after
 * the base binding is built.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.video.JTGSYVideoView;

public abstract class VideoPlayerBinding3 extends ViewDataBinding {

    @NonNull
    public final JTGSYVideoView videoView;

    public VideoPlayerBinding3(Object bindingComponent, View root, int localFieldCount, JTGSYVideoView videoView) {
        super(bindingComponent, root, localFieldCount);
        this.videoView = videoView;
    }
}
