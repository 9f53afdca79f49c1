/*
 * Callbacks that pair a view with its MomentComment on select, bind and unbind, plus one that gets
 * only the view on recycling.
 */
package app.listener;

import android.view.View;

import app.media3.MomentComment;

public interface ItemCallback {
    void onItemSelected(View view, MomentComment item);
    void onItemBound(View view, MomentComment item);
    void onItemUnbound(View view, MomentComment item);
    void onItemRecycled(View view);
}
