/*
 * Binds a toolbar screen with a progress bar, title, subtitle, action button and texts to two
 * variables, loading and subtitle. setVariable routes each id to setLoading or setSubtitle, which
 * store the value, set bit 0x1 or 0x2 in mDirtyFlags and request a rebind; invalidateAll sets 0x4
 * instead. executeBindings snapshots and clears the flags, derives visibility, enabled state and
 * colour from the dirty inputs, then writes only the views those bits affect. Static strings and
 * the button style are applied only on a 0x4 pass.
 */
package app.binding3;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import ids.ValueConstants;

public class ProgressToolbarBinding extends ProgressBindingBase {
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Only the toolbar and hint text use id lookup (slots 7 and 8); slots 1 to 6 are found by
    // their binding tags.
    sViewsWithIds.put(ids.ResourceIds.toolbar, 7);
    sViewsWithIds.put(ids.ResourceIds.hintText, 8);
  }

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

  public ProgressToolbarBinding(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 9 slots: the root at 0, tagged views at 1 to 6, and the two id-mapped views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }
  public ProgressToolbarBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.ProgressBar) bindings[4]
        , (com.google.android.material.appbar.MaterialToolbar) bindings[7]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
        );
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    // Clears the tags of the views that executeBindings writes to, once they are held in fields.
    this.progressBar.setTag(null);
    this.subtitleView.setTag(null);
    this.titleView.setTag(null);
    this.actionButton.setTag(null);
    this.actionText.setTag(null);
    this.helperText.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // The masks 0x7, 0x5, 0x6 and 0x4 in executeBindings all include this bit, so a full
        // invalidate recomputes the loading and subtitle state as well as the static texts.
        mDirtyFlags = 0x4L;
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
    boolean variableSet = true;
    // An id matching neither variable returns false, telling the caller it was not handled; a
    // value of the wrong type makes the cast throw ClassCastException.
    if (ValueConstants.loading == variableId) {
      setLoading((Boolean) variable);
    }
    else if (ValueConstants.subtitle == variableId) {
      setSubtitle((String) variable);
    }
    else {
      variableSet = false;
    }
      return variableSet;
  }

  @Override
  public void setLoading(@Nullable Boolean loading) {
    this.loading = loading;
    synchronized(this) {
      // OR-ing in only bit 0x1 keeps any pending subtitle change or full refresh.
      mDirtyFlags |= 0x1L;
    }
    // Observers of this binding are told the property changed before the rebind is scheduled.
    notifyPropertyChanged(ValueConstants.loading);
    super.requestRebind();
  }
  @Override
  public void setSubtitle(@Nullable String subtitle) {
    this.subtitle = subtitle;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(ValueConstants.subtitle);
    super.requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Snapshot and clear happen together under the lock, so a setter running afterwards leaves
      // its bit for the next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.Boolean loading = this.loading;
    java.lang.String subtitle = this.subtitle;
    boolean loadingUnboxed = false;
    int progressBarVisibility = 0;
    boolean notLoading = false;
    boolean subtitleEmpty = false;
    int subtitleVisibility = 0;
    boolean subtitleNotEmpty = false;
    int titleVisibility = 0;
    int emptySubtitleColor = 0;
    int actionTextColor = 0;

    if ((dirtyFlags & 0x7L) != 0) {
        // safeUnbox turns a null loading into false, so an unset variable behaves as not loading.
        loadingUnboxed = androidx.databinding.ViewDataBinding.safeUnbox(loading);
        if((dirtyFlags & 0x7L) != 0) {
            if(loadingUnboxed) {
                    // 0x20, set for not loading, is what enables the second subtitle check below,
                    // because the title's visibility then depends on the subtitle.
                    dirtyFlags |= 0x40L;
            }
            else {
                    dirtyFlags |= 0x20L;
            }
        }
        if((dirtyFlags & 0x5L) != 0) {
            if(loadingUnboxed) {
                    dirtyFlags |= 0x100L;
            }
            else {
                    dirtyFlags |= 0x80L;
            }
        }
        if((dirtyFlags & 0x5L) != 0) {
            progressBarVisibility = ((loadingUnboxed) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            // actionButton is enabled exactly when loading is false.
            notLoading = androidx.databinding.ViewDataBinding.safeUnbox(java.lang.Boolean.valueOf(!loadingUnboxed));
        }
    }
    if ((dirtyFlags & 0x6L) != 0) {
        // TextUtils.isEmpty treats null and "" alike, so a null subtitle counts as empty.
        subtitleEmpty = android.text.TextUtils.isEmpty(subtitle);
        if((dirtyFlags & 0x6L) != 0) {
            if(subtitleEmpty) {
                    // 0x1000 (empty) selects the colour fetched from ColorIds, and 0x800 (not
                    // empty) selects the one resolved from a theme attribute.
                    dirtyFlags |= 0x400L;
                    dirtyFlags |= 0x1000L;
            }
            else {
                    dirtyFlags |= 0x200L;
                    dirtyFlags |= 0x800L;
            }
        }
        subtitleNotEmpty = !subtitleEmpty;
        // INVISIBLE rather than GONE keeps the subtitle's space in the layout while it is empty.
        subtitleVisibility = ((subtitleEmpty) ? (android.view.View.INVISIBLE) : (android.view.View.VISIBLE));
    }
    // Reached when only loading changed to false. For example, setLoading(false) with subtitle
    // "abc" gives dirty 0x1; the loading block adds 0x20 and the 0x6 block is skipped, so
    // subtitleEmpty is computed here as false and the title ends up GONE.
    if ((dirtyFlags & 0x20L) != 0) {
        subtitleEmpty = android.text.TextUtils.isEmpty(subtitle);
        // With only 0x1 dirty this test fails, so no colour bits are added and both colour lookups
        // are skipped.
        if((dirtyFlags & 0x6L) != 0) {
            if(subtitleEmpty) {
                    dirtyFlags |= 0x400L;
                    dirtyFlags |= 0x1000L;
            }
            else {
                    dirtyFlags |= 0x200L;
                    dirtyFlags |= 0x800L;
            }
        }
        subtitleNotEmpty = !subtitleEmpty;
    }
    if ((dirtyFlags & 0x7L) != 0) {
        // the title is hidden while loading or while a subtitle is shown
        boolean hideTitle = ((loadingUnboxed) ? (true) : (subtitleNotEmpty));
        if((dirtyFlags & 0x7L) != 0) {
            if(hideTitle) {
                    dirtyFlags |= 0x10L;
            }
            else {
                    dirtyFlags |= 0x8L;
            }
        }
        // The title is GONE, not INVISIBLE, so it frees its space.
        titleVisibility = ((hideTitle) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
    }
    if ((dirtyFlags & 0x1000L) != 0) {
        // Fetched only when the subtitle is empty, the case in which it replaces actionTextColor
        // below.
        emptySubtitleColor = androidx.core.content.ContextCompat.getColor(getRoot().getContext(), ids.ColorIds.disabledTextColor);
    }
    if ((dirtyFlags & 0x800L) != 0) {
        // Resolved from the enabledTextColor attribute through the root's context only when a
        // subtitle is present.
        actionTextColor = app.util2.DensityUtils.resolveColor(getRoot().getContext(), ids.AttrIds.enabledTextColor);
    }
    if ((dirtyFlags & 0x6L) != 0) {
        if (subtitleEmpty) {
            actionTextColor = emptySubtitleColor;
        }
    }
    else {
        // When the subtitle is not dirty this zero is never applied, because the block that sets
        // actionText's colour checks the same bits.
        actionTextColor = 0;
    }
    if ((dirtyFlags & 0x5L) != 0) {
        this.progressBar.setVisibility(progressBarVisibility);
        // Disables the action button while loading.
        this.actionButton.setEnabled(notLoading);
    }
    if ((dirtyFlags & 0x6L) != 0) {
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleView, subtitle);
        this.subtitleView.setVisibility(subtitleVisibility);
        // actionText is enabled only when a subtitle exists, and its colour follows the same test.
        this.actionText.setEnabled(subtitleNotEmpty);
        this.actionText.setTextColor(actionTextColor);
    }
    if ((dirtyFlags & 0x4L) != 0) {
        // These texts read only resources, so they are refreshed only on a full invalidate (0x4).
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, titleView.getResources().getString(ids.StringIdConstants.titleFormat, titleView.getResources().getString(ids.StringIdConstants.appName)));
        app.binding.BindingAdapters.styleButton(this.actionButton, getRoot().getContext());
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.actionText, actionText.getResources().getString(ids.StringIdConstants.actionTextFormat, actionText.getResources().getString(ids.StringIdConstants.appName)));
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.helperText, helperText.getResources().getString(ids.StringIdConstants.helperTextFormat, helperText.getResources().getString(ids.StringIdConstants.appName)));
    }
    if ((dirtyFlags & 0x7L) != 0) {
        // Checked under 0x7 because titleVisibility depends on both loading and subtitle.
        this.titleView.setVisibility(titleVisibility);
    }
  }
  // dirty flag
  public long mDirtyFlags = 0xffffffffffffffffL;
}
