/*
 * Shows a full-width drop-down listing media folders and reports the tapped one to an
 * OnFolderSelectListener. The constructor inflates the layout and wires up the adapter and the
 * mask view, and setFolders feeds the list. setArrowView must be called before the popup is shown
 * or dismissed, because both paths animate arrowView without a null check. Opening turns the arrow
 * to 180 degrees and fades the mask in; closing turns it on to 360, resets it to 0 and fades the
 * mask out.
 */
package app.mediafolder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenrimex.cyvabex.mediafolder.MediaFolderAdapter;

import java.util.List;

import res.LayoutIds;
import app.res.StyleIds;
import app.res.ViewIds;

public class MediaFolderPopup extends PopupWindow implements BaseQuickAdapter.OnItemClickListener {

    public View contentView;
    public View maskView;

    public MediaFolderAdapter adapter;

    public OnFolderSelectListener listener;
    public ImageView arrowView;

    public void setFolders(List folders) {
        adapter.setNewData(folders);
    }

    public MediaFolderPopup(Context context) {
        super();

        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(LayoutIds.popup_media_folder, null);

        setContentView(contentView);

        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(StyleIds.PopupAnimation);
        setFocusable(true);
        // Together with the focusable setting, this lets touches outside the window close the
        // popup.
        setOutsideTouchable(true);
        update();

        // Runs after setContentView, so contentView is already inflated when the views are looked
        // up.
        initViews();
    }

    @Override
    public void dismiss() {
        // Skips the animations when the popup is already closed, so a second dismiss does nothing.
        if (!isShowing()) {
            return;
        }
        arrowView.animate().cancel();
        // Rotating to 360 keeps turning the same way as the opening 180 turn. Because 360 and 0
        // look the same, the end and cancel handlers reset the value to 0 for the next opening.
        arrowView.animate().rotation(360).setDuration(100).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                arrowView.setRotation(0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                arrowView.setRotation(0);
            }
        }).start();
        maskView.animate().alpha(0).setDuration(100).start();
        super.dismiss();
    }

    public final void initViews() {
        adapter = new MediaFolderAdapter();
        adapter.setOnItemClickListener(this);

        RecyclerView recyclerView = contentView.findViewById(ViewIds.recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        maskView = contentView.findViewById(ViewIds.mask);
        // Tapping the mask view closes the popup through dismiss.
        maskView.setOnClickListener(this::onMaskClick);
    }

    private void onMaskClick(View view) {
        dismiss();
    }

    public void setArrowView(ImageView imageView) {
        arrowView = imageView;
    }

    public void setListener(OnFolderSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Selecting a folder does not close the popup; the listener decides that.
        if (listener != null) {
            MediaFolder folder = (MediaFolder) adapter.getData().get(position);
            listener.onFolderSelected(folder);
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        arrowView.animate().cancel();
        arrowView.animate().rotation(180).setDuration(100).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                arrowView.setRotation(180);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                arrowView.setRotation(180);
            }
        }).start();
        maskView.animate().alpha(1).setDuration(100).start();
    }
}
