/*
 * Callbacks the presenter uses to refresh the screen and ask for confirmation.
 */
package call.incoming;

public interface CallIncomingView {
    void showAnswerDialog(boolean creator, boolean createBySelf);

    void showConfirmDialog();

    void updateView(boolean isVideoCall);
}
