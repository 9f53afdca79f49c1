/*
 * Fills a form with a title, two more text views and a loading submit button, choosing the
 * kids-mode strings when StoreChannel.isKidsMode() returns true. There are no binding variables,
 * and the only bit read, 0x1, is set by invalidateAll, so executeBindings writes the texts after
 * construction or a later invalidateAll and otherwise does nothing. The toolbar and info text are
 * found by id, and the root and the views written here come from binding tags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.binding.BindingAdapters;
import app.res.StringIds;
import app.res.ViewIds;
import app.util2.StoreChannel;

public class LoadingButtonBinding extends LoadingButtonFormBinding {
  public static final ViewDataBinding.IncludedLayouts includes = null;

  public static final SparseIntArray viewIdMap = new SparseIntArray();

  static {
    // The toolbar and info text take slots 5 and 6, while slots 0 to 4 are filled from the
    // layout's binding tags.
    viewIdMap.put(ViewIds.toolbar, 5);
    viewIdMap.put(ViewIds.infoText, 6);
  }

  public final LinearLayout rootLayout;

  public long dirtyFlags = -1;

  public LoadingButtonBinding(DataBindingComponent bindingComponent, View root) {
    // Seven slots: the root, four tagged views and the two views found by id.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, includes, viewIdMap));
  }

  public LoadingButtonBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.appcompat.widget.Toolbar) bindings[5]
        , (android.widget.TextView) bindings[3]
        , (com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton) bindings[4]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[1]
    );
    this.rootLayout = (LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    // Clears the binding tags on each written view once it is stored in its field.
    this.titleView.setTag(null);
    this.submitButton.setTag(null);
    this.secondTextView.setTag(null);
    this.thirdTextView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    return true;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    if ((dirtyFlags & 0x1L) != 0) {
        if(StoreChannel.isKidsMode()) {
            dirtyFlags |= 0x4L;
            dirtyFlags |= 0x10L;
            dirtyFlags |= 0x40L;
        }
        else {
            dirtyFlags |= 0x2L;
            dirtyFlags |= 0x8L;
            dirtyFlags |= 0x20L;
        }
    }

    if ((dirtyFlags & 0x1L) != 0) {
      // Example: in kids mode the title gets kidsTitleText, otherwise titleText.
      TextViewBindingAdapter.setText(this.titleView, StoreChannel.isKidsMode()
          ? this.titleView.getResources().getString(StringIds.kidsTitleText)
          : this.titleView.getResources().getString(StringIds.titleText));
      BindingAdapters.setViewVisible(this.submitButton, getRoot().getContext());
      // Both variants resolve secondTextArgument first and pass it as the format argument of the
      // chosen string.
      TextViewBindingAdapter.setText(this.secondTextView, StoreChannel.isKidsMode()
          ? this.secondTextView.getResources().getString(StringIds.kidsSecondText,
              this.secondTextView.getResources().getString(StringIds.secondTextArgument))
          : this.secondTextView.getResources().getString(StringIds.secondText,
              this.secondTextView.getResources().getString(StringIds.secondTextArgument)));
      // The third text uses the same mode check, picking kidsThirdText or thirdText.
      TextViewBindingAdapter.setText(this.thirdTextView, StoreChannel.isKidsMode()
          ? this.thirdTextView.getResources().getString(StringIds.kidsThirdText)
          : this.thirdTextView.getResources().getString(StringIds.thirdText));
    }
  }

}
