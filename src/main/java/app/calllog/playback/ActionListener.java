/*
 * Callbacks for an action: when it starts, finishes, or fails.
 */
package app.calllog.playback;

public interface ActionListener {

    void onStart();

    void onFinish();

    void onError();
}
