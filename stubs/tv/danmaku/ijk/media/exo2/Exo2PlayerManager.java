/*
 * Stand-in for GSYVideoPlayer's ExoPlayer module (tv.danmaku.ijk.media.exo2), which the registry does
 * not serve. Names the ExoPlayer kind for PlayerFactory; playback goes through GSYVideoManager.
 */
package tv.danmaku.ijk.media.exo2;

public class Exo2PlayerManager {
}
