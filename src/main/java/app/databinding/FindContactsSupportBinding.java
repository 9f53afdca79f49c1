/*
 * Binds the find-contacts empty-state layout to an EmptyState presenter, where the integer from
 * getState picks the animation, the title and subtitle text, and whether the title and hint are
 * shown. setPresenter and the field changes reported through onFieldChange set bits in dirtyFlags
 * and request a rebind. executeBindings then reads and clears those bits under the lock and writes
 * the views. Bit 0x1 marks the presenter or its adapter field, 0x2 its model field, and 0x4 a full
 * invalidation.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.zenrimex.cyvabex.ui.addfriend.FindContactsSupportFragment;

import app.binding.BindingAdapters;
import app.res.DimenRes2;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.VariableIds;

public class FindContactsSupportBinding extends FindContactsBinding {
  public static final ViewDataBinding.IncludedLayouts includes = null;

  /**
   * With a null map, mapBindings fills all five slots from the layout's binding tags instead of
   * from view ids.
   */
  public static final SparseIntArray viewIdMap = null;

  public final ConstraintLayout rootLayout;

  @NonNull
  public final android.widget.TextView hintView;

  public long dirtyFlags = -1;

  public FindContactsSupportBinding(DataBindingComponent bindingComponent, View root) {
    // Five slots: slot 0 is the root and slot 2 the hint view, and slots 1, 3 and 4 go to the
    // superclass's animation and text views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includes, viewIdMap));
  }

  public FindContactsSupportBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // 1 is the local field count, meaning one observable slot (id 0), which setPresenter uses for
    // the presenter.
    super(bindingComponent, root, 1
        , (com.airbnb.lottie.LottieAnimationView) bindings[1]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[3]
    );
    this.animationView.setTag(null);
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.hintView = (android.widget.TextView) bindings[2];
    this.hintView.setTag(null);
    this.titleView.setTag(null);
    this.subtitleView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // A full invalidation has its own bit, 0x4, which executeBindings tests on its own to run
      // the extra title step only after invalidateAll.
      dirtyFlags = 0x4L;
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
    boolean variableSet = true;
    // Only the presenter variable is accepted, and any other id returns false.
    if (VariableIds.presenter == variableId) {
      setPresenter((FindContactsSupportFragment.EmptyState) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setPresenter(@Nullable FindContactsSupportFragment.EmptyState Presenter) {
    // Registers the presenter in local field 0 so that its property changes come back through
    // onFieldChange with localFieldId 0.
    updateRegistration(0, Presenter);
    this.mPresenter = Presenter;
    synchronized(this) {
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(VariableIds.presenter);
    super.requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0:
        return updateItemFlags(((FindContactsSupportFragment.EmptyState) object), fieldId);
    }
    return false;
  }

  /**
   * Maps a changed presenter property to a dirty bit, with adapter going to 0x1 and model to 0x2;
   * any other property returns false and marks nothing.
   */
  public final boolean updateItemFlags(FindContactsSupportFragment.EmptyState itemFlags, int fieldId) {
    if (fieldId == VariableIds.adapter) {
      synchronized(this) {
        dirtyFlags |= 0x1L;
      }
      return true;
    }
    else if (fieldId == VariableIds.model) {
      synchronized(this) {
        dirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    // Copies and clears the flags under the lock, so any change made during this pass marks a new
    // round instead of being lost.
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    FindContactsSupportFragment.EmptyState currentPresenter = mPresenter;
    boolean presenterIsStateEmpty = false;
    boolean presenterIsStateHidden = false;
    boolean modelIsFriend = false;
    Drawable animationDrawable = null;
    String titleText = null;
    int hintVisibility = 0;
    int titleVisibility = 0;

    if ((dirtyFlags & 0x7L) != 0) {
      // A null presenter is treated as state 0, the empty state.
      int state = 0;
      if (currentPresenter != null) {
        state = currentPresenter.getState();
      }

      presenterIsStateEmpty = state == 0;
      presenterIsStateHidden = state == 1;
      modelIsFriend = state == 2;
      if ((dirtyFlags & 0x7L) != 0) {
        if(presenterIsStateEmpty) {
                  dirtyFlags |= 0x40L;
                  dirtyFlags |= 0x400L;
                  dirtyFlags |= 0x4000L;
                  dirtyFlags |= 0x40000L;
        }
        else {
                  dirtyFlags |= 0x20L;
                  dirtyFlags |= 0x200L;
                  dirtyFlags |= 0x2000L;
                  dirtyFlags |= 0x20000L;
        }
      }
      if ((dirtyFlags & 0x7L) != 0) {
        if(presenterIsStateHidden) {
                  dirtyFlags |= 0x1000L;
        }
        else {
                  dirtyFlags |= 0x800L;
        }
      }
      // 0x20 is set only when the state is not 0, so the choice between the hidden and other
      // animations is made only for non-empty states.
      if ((dirtyFlags & 0x20L) != 0) {
        if(presenterIsStateHidden) {
                  dirtyFlags |= 0x10000L;
        }
        else {
                  dirtyFlags |= 0x8000L;
        }
      }
      if ((dirtyFlags & 0x7L) != 0) {
        if(modelIsFriend) {
                  dirtyFlags |= 0x10L;
        }
        else {
                  dirtyFlags |= 0x8L;
        }
      }
      // 0x2000 also means a non-empty state, so the friend or non-friend subtitle below is looked
      // up only when it can be shown.
      if ((dirtyFlags & 0x2000L) != 0) {
        if(modelIsFriend) {
                  dirtyFlags |= 0x100L;
        }
        else {
                  dirtyFlags |= 0x80L;
        }
      }

      // Example for state 0: the empty-state drawable is loaded, the title is GONE, the subtitle
      // gets the empty-subtitle string and animationRes stays 0.
      animationDrawable = presenterIsStateEmpty
          ? AppCompatResources.getDrawable(this.animationView.getContext(), ResourceIds.emptyStateImage)
          : null;
      titleVisibility = presenterIsStateEmpty ? View.GONE : View.VISIBLE;
      // The hint is visible only in state 1; states 0 and 2 and any other value hide it.
      hintVisibility = presenterIsStateHidden ? View.VISIBLE : View.GONE;
      titleText = this.titleView.getResources().getString(
          modelIsFriend ? StringIds.findContactsFriendTitle : StringIds.findContactsTitle);
    }

    // Example for state 2: bits 0x20 and 0x8000 are set, so stateAnimation becomes
    // otherStateAnimation, the title and subtitle use the friend strings and the hint is GONE.
    int otherStateAnimation = (dirtyFlags & 0x8000L) != 0 ? DimenRes2.otherStateAnimation : 0;
    String subtitleFallbackText = null;
    if ((dirtyFlags & 0x2000L) != 0) {
      subtitleFallbackText = this.subtitleView.getResources().getString(
          modelIsFriend ? StringIds.findContactsFriendSubtitle : StringIds.findContactsSubtitle);
    }
    // Example for state 1: bits 0x20 and 0x10000 are set, so the animation is hiddenStateAnimation
    // and the title and subtitle use the non-friend strings.
    int hiddenStateAnimation = (dirtyFlags & 0x10000L) != 0 ? DimenRes2.hiddenStateAnimation : 0;
    String subtitleText = null;
    if ((dirtyFlags & 0x7L) != 0) {
      // In the empty state the empty-subtitle string replaces the friend or non-friend subtitle.
      subtitleText = presenterIsStateEmpty
          ? this.subtitleView.getResources().getString(StringIds.findContactsEmptySubtitle)
          : subtitleFallbackText;
    }
    int stateAnimation = 0;
    if ((dirtyFlags & 0x20L) != 0) {
      stateAnimation = presenterIsStateHidden ? hiddenStateAnimation : otherStateAnimation;
    }
    // no animation resource while the state is 0
    int animationRes = 0;
    if ((dirtyFlags & 0x7L) != 0 && !presenterIsStateEmpty) {
      animationRes = stateAnimation;
    }

    if ((dirtyFlags & 0x7L) != 0) {
      // In non-empty states the drawable passed here is null, and in state 0 the animation id is
      // 0, so each state sets just one of the two.
      BindingAdapters.setImageDrawableOrNull(this.animationView, animationDrawable);
      BindingAdapters.setLottieAnimation(this.animationView, animationRes);
      this.hintView.setVisibility(hintVisibility);
      TextViewBindingAdapter.setText(this.titleView, titleText);
      this.titleView.setVisibility(titleVisibility);
      TextViewBindingAdapter.setText(this.subtitleView, subtitleText);
    }
    if ((dirtyFlags & 0x4L) != 0) {
      // Runs only in a pass that follows invalidateAll, and after this pass has already set the
      // title's visibility.
      BindingAdapters.setViewVisible(this.titleView, getRoot().getContext());
    }
  }
}
