/*
 * Progress callbacks for a file transfer: start, bytes so far, finish.
 */
package app.calllog.playback;

import java.io.File;

public interface FileTransferListener {

    void onStart();

    void onProgress(File file, long progress);

    void onFinish();
}
