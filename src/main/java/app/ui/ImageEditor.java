/*
 * Wraps a ToolbarController that works on an ImageGallery. The nested Builder creates that gallery
 * from the image list and its providers, and its chained setters write straight into it. build
 * hands the same gallery to a new editor, whose constructor creates the toolbar from it. The
 * editor's methods pass refresh, reset, selection and view calls on to the toolbar. The short
 * aliases at the end of both classes only forward to the longer-named methods.
 */
package app.ui;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.gallery.ImageGallery;

import listener.ItemDecoration;
import listener.ItemListener;
import listener.TouchListener;

import provider.ImageLoader;
import provider.ItemViewCreator;
import provider.ViewSizeProvider;
import provider.ViewTypeProvider;

import toolbar.ToolbarController;

import java.util.List;

public class ImageEditor {
    public final Context context;
    public final ImageGallery state;
    public final ToolbarController toolbar;

    public ImageEditor(Context context, ImageGallery state) {
        this.context = context;
        this.state = state;
        // The toolbar gets the same gallery object the editor holds, so both see changes made
        // through the Builder.
        this.toolbar = new ToolbarController(context, state);
    }

    public void refreshToolbar() {
        toolbar.refresh();
    }

    public void resetToolbar() {
        toolbar.reset();
    }

    public int getSelectedIndex() {
        return toolbar.getSelectedIndex();
    }

    public void setItemEnabled(int index, boolean enabled) {
        toolbar.setItemEnabled(index, enabled);
    }

    public void showFragment(FragmentManager fragmentManager) {
        // Nothing is shown while the gallery holds no images.
        if (!state.getImages().isEmpty()) {
            toolbar.show(fragmentManager);
        }
    }

    public void setItems(List<?> items) {
        // An empty list only refreshes the toolbar and does not replace its items.
        if (items.isEmpty()) {
            toolbar.refresh();
        } else {
            toolbar.setItems(items);
        }
    }

    public void attachView(View view, int index) {
        toolbar.attachView(view, index);
    }

    // The names the chat media viewer calls.
    public int currentPosition() { return getSelectedIndex(); }

    public void close() { refreshToolbar(); }

    public void dismiss() { resetToolbar(); }

    public static class Builder {
        public final Context context;
        public final ImageGallery state;

        /**
         * The type parameter ties the image list to a loader for that element type.
         */
        public <T> Builder(Context context, List<T> images, ImageLoader<T> loader,
                       ViewTypeProvider viewTypeProvider, ViewSizeProvider typeSizeProvider,
                       ItemViewCreator itemViewCreator) {
            this.context = context;
            this.state = new ImageGallery(images, loader, viewTypeProvider, typeSizeProvider, itemViewCreator);
        }

        /**
         * Each call makes a new editor, but every editor built here shares this one gallery, so
         * Builder calls made after build still change it.
         */
        public ImageEditor build() {
            return new ImageEditor(context, state);
        }

        public ImageEditor buildAndShow(FragmentManager fragmentManager) {
            // The editor is built first because showing it needs its toolbar.
            ImageEditor editor = build();
            editor.showFragment(fragmentManager);
            return editor;
        }

        public Builder withCallback(ItemDecoration callback) {
            state.setItemDecoration(callback);
            return this;
        }

        /**
         * pageListener writes to the same gallery setter, so both set the item listener.
         */
        public Builder withDismissCallback(ItemListener callback) {
            state.setItemListener(callback);
            return this;
        }

        public Builder withView(View headerView) {
            state.setHeaderView(headerView);
            return this;
        }

        public Builder withFlag(boolean enabled) {
            state.setAutoScroll(enabled);
            return this;
        }

        public Builder withMode(int selectedIndex) {
            state.setSelectedIndex(selectedIndex);
            return this;
        }

        public Builder withColorCallback(TouchListener callback) {
            state.setTouchListener(callback);
            return this;
        }

        public Builder withParent(View parent) {
            state.setFooterView(parent);
            return this;
        }

        public Builder withOption(Boolean expanded) {
            state.setOverlayVisible(expanded);
            return this;
        }

        // The names the chat media viewer calls.
        public Builder startPosition(int position) { return withMode(position); }

        /**
         * transitionView sets the footer view, and overlayView below sets the header view.
         */
        public Builder transitionView(View view) { return withParent(view); }

        /**
         * fullScreen sets overlay visibility, and showIndicator below sets auto scroll.
         */
        public Builder fullScreen(boolean fullScreen) { return withOption(fullScreen); }

        public Builder pageListener(ItemListener listener) { state.setItemListener(listener); return this; }

        public Builder overlayView(View view) { return withView(view); }

        public Builder showIndicator(boolean show) { return withFlag(show); }

        /**
         * stateListener sets the touch listener, and dismissListener below sets the item
         * decoration.
         */
        public Builder stateListener(TouchListener listener) { return withColorCallback(listener); }

        public Builder dismissListener(ItemDecoration listener) { return withCallback(listener); }

        /**
         * Builds, tries to show, and returns the editor even when it was not shown.
         */
        public ImageEditor show(FragmentManager fragmentManager) { return buildAndShow(fragmentManager); }
    }
}
