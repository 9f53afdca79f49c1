/*
 * Single callback that delivers a TalkiePlayTask as its result.
 */
package app.callback;

public interface ValueCallback2 {

    void onResult(TalkiePlayTask task);

}
