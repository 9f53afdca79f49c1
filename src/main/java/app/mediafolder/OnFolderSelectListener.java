/*
 * Callback that receives the folder a user picks in the folder popup.
 */
package app.mediafolder;

public interface OnFolderSelectListener {

    void onFolderSelected(MediaFolder folder);

}
