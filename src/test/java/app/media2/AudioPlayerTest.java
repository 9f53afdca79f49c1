package app.media2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import start.AppTestRunner;

/** The player holds transient audio focus while it plays; a pause gives it back unless told to keep it. */
@RunWith(AppTestRunner.class)
public class AudioPlayerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAudioManager audio = shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));

    /** A player with the default flags, playing a 10 s clip. */
    private AudioPlayer playing() {
        Uri uri = Uri.parse("file:///voice.m4a");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(10000, 0));
        AudioPlayer player = new AudioPlayer(AudioManager.STREAM_MUSIC, true, false, false);
        assertEquals(0, player.startPlayback(uri, 0));
        return player;
    }

    @Test
    public void pausingGivesTheFocusBack() {
        playing().pausePlayback();
        assertNotNull(audio.getLastAbandonedAudioFocusRequest());
    }

    @Test
    public void aTransientFocusLossKeepsTheRequestSoTheGainResumes() {
        AudioPlayer player = playing();
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertNull(audio.getLastAbandonedAudioFocusRequest());
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(PlayerState.PLAYING, player.getState());
    }
}
