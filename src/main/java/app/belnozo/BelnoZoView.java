/*
 * Lists what the presenter needs from its screen: closing, a Context, text forwarding and button
 * state.
 */
package app.belnozo;

import android.content.Context;

public interface BelnoZoView {

    void close();

    Context getContext();

    void showToast(String text);

    void updateState(boolean showRetry, int actionBackgroundStyleId, int actionTextId);
}
