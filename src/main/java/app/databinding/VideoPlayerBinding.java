/*
 * Keeps a typed reference to one video view, which a subclass passes to the constructor; the class
 * binds no data and declares no variables.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.video.JTGSYVideoView;

public abstract class VideoPlayerBinding extends ViewDataBinding {
    @NonNull
    public final JTGSYVideoView videoView;

    public VideoPlayerBinding(Object _bindingComponent, View _root, int _localFieldCount, JTGSYVideoView videoView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.videoView = videoView;
    }

}
