/*
 * Binds a form screen with four edits, a progress bar, a toolbar, a loading button and several
 * texts under a ConstraintLayout root. The layout has no variables; its expressions read only
 * resources and fixed values, so executeBindings works once per invalidateAll. On that pass it
 * wires each edit's done action to bottomView, styles bottomView and fills the subtitle and
 * summary from formatted strings. Bit 0x1 of mDirtyFlags is the single trigger: invalidateAll sets
 * it and executeBindings clears it when it takes its snapshot.
 */
package app.binding3;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ProgressFormBinding extends FormBindingBase {
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Views with plain ids take slots 8 to 15; slots 1 to 7 have no entry here, so mapBindings
    // finds those views by their binding tags.
    sViewsWithIds.put(ids.ResourceIds.toolbar, 8);
    sViewsWithIds.put(ids.ResourceIds.formDivider, 9);
    sViewsWithIds.put(ids.ResourceIds.formFirstText, 10);
    sViewsWithIds.put(ids.ResourceIds.formScroll, 11);
    sViewsWithIds.put(ids.ResourceIds.formSecondText, 12);
    sViewsWithIds.put(ids.ResourceIds.formThirdText, 13);
    sViewsWithIds.put(ids.ResourceIds.formProgress, 14);
    sViewsWithIds.put(ids.ResourceIds.formFourthText, 15);
  }

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

  public ProgressFormBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 16 slots: the root at 0, tagged views at 1 to 7 and id-mapped views at 8 to 15.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
  }
  public ProgressFormBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the base constructor's parameter order; the four edits come from slots 3 to
    // 6 and the loading button from slot 7.
    super(bindingComponent, root, 0
        , (android.widget.EditText) bindings[3]
        , (android.widget.EditText) bindings[4]
        , (android.widget.EditText) bindings[5]
        , (android.widget.EditText) bindings[6]
        , (com.zenrimex.cyvabex.view.loadingbtn.JTProgressBar) bindings[14]
        , (android.widget.HorizontalScrollView) bindings[11]
        , (com.google.android.material.appbar.MaterialToolbar) bindings[8]
        , (com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton) bindings[7]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[15]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[12]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[13]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
        , (android.view.View) bindings[9]
        );
    // Clears the tags on the root and on the seven views that executeBindings writes to, once each
    // is held in a field.
    this.firstEdit.setTag(null);
    this.secondEdit.setTag(null);
    this.thirdEdit.setTag(null);
    this.fourthEdit.setTag(null);
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.bottomView.setTag(null);
    this.subtitleView.setTag(null);
    this.summaryView.setTag(null);
    setRootTag(root);
    // Must follow every field assignment, since it schedules executeBindings, which reads those
    // fields.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Guarded by the lock, as a long write is not guaranteed atomic.
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Returns true for any id; there are no variables to set.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Copying and zeroing in one locked block means an invalidateAll arriving after the snapshot
      // leaves its bit for the next pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }

    // In this class only invalidateAll sets bit 0x1, so this block runs on the first pass and
    // after each later full invalidate.
    if ((dirtyFlags & 0x1L) != 0) {
        app.binding.BindingAdapters.bindEditorAction(this.firstEdit, android.view.inputmethod.EditorInfo.IME_ACTION_DONE, this.bottomView);
        app.binding.BindingAdapters.bindEditorAction(this.secondEdit, android.view.inputmethod.EditorInfo.IME_ACTION_DONE, this.bottomView);
        app.binding.BindingAdapters.bindEditorAction(this.thirdEdit, android.view.inputmethod.EditorInfo.IME_ACTION_DONE, this.bottomView);
        app.binding.BindingAdapters.bindEditorAction(this.fourthEdit, android.view.inputmethod.EditorInfo.IME_ACTION_DONE, this.bottomView);
        // styleButton receives the root's context, since the button needs a context to resolve its
        // style.
        app.binding.BindingAdapters.styleButton(this.bottomView, getRoot().getContext());
        // The subtitle is formSubtitleFormat with the appName string as its one argument; both
        // strings come from the view's own resources.
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleView, subtitleView.getResources().getString(ids.StringIdConstants.formSubtitleFormat, subtitleView.getResources().getString(ids.StringIdConstants.appName)));
        // The summary format takes two string arguments, filled in the order summaryFirstArg then
        // summarySecondArg.
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.summaryView, summaryView.getResources().getString(ids.StringIdConstants.formSummaryFormat, summaryView.getResources().getString(ids.StringIdConstants.summaryFirstArg), summaryView.getResources().getString(ids.StringIdConstants.summarySecondArg)));
    }
  }
  // dirty flag
  public long mDirtyFlags = 0xffffffffffffffffL;
}
