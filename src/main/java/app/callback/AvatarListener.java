/*
 * Receives plain and long avatar clicks, each with its DownloadTask.
 */
package app.callback;

public interface AvatarListener {

    void onAvatarClick(DownloadTask task);

    void onAvatarLongClick(DownloadTask task);

}
