/*
 * Binds a camera screen layout with a preview, capture controls, a focus view, a toolbar and a
 * view stub. The view tree is mapped into nine slots, slot 0 being the constraint root and slot 8
 * the stub, which is wrapped in a ViewStubProxy so it can be inflated later. Apart from the
 * pending-rebind flag this binding holds no state; executeBindings clears the flag and, once the
 * stub has been inflated with its own binding, runs that nested binding too.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import app.res.ViewIds;

@SuppressWarnings("unchecked")
public class CameraBinding2 extends CameraBinding {
  @Nullable
  public static final ViewDataBinding.IncludedLayouts includedLayouts = null;

  /**
   * Slot numbers here must match the casts in the constructor below; for example the id put at
   * slot 8 must belong to a ViewStub or the cast fails.
   */
  @Nullable
  public static final SparseIntArray viewIdIndex = new SparseIntArray();
  static {
    viewIdIndex.put(ViewIds.Sc, 1);
    viewIdIndex.put(ViewIds.M2, 2);
    viewIdIndex.put(ViewIds.b6, 3);
    viewIdIndex.put(ViewIds.O2, 4);
    viewIdIndex.put(ViewIds.Tf, 5);
    viewIdIndex.put(ViewIds.N7, 6);
    viewIdIndex.put(ViewIds.q8, 7);
    viewIdIndex.put(ViewIds.wm, 8);
  }
  @NonNull
  public final ConstraintLayout rootLayout;

  public CameraBinding2(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, includedLayouts, viewIdIndex));
  }
  public CameraBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (com.zenrimex.cyvabex.ui.camera.JTCameraLayout) bindings[2]
        , (com.zenrimex.cyvabex.ui.camera.JTCaptureControlView) bindings[4]
        , (com.zenrimex.cyvabex.ui.camera.JTFocusImageView) bindings[3]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[6]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[7]
        , (androidx.camera.view.PreviewView) bindings[1]
        , (com.google.android.material.appbar.MaterialToolbar) bindings[5]
        , new ViewStubProxy((ViewStub) bindings[8])
        );
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    // Links the stub proxy back to this binding so that a binding for the layout it inflates is
    // attached to this one.
    this.viewStub.setContainingBinding(this);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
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
  public boolean setVariable(int variableId, @Nullable Object variable) {
      boolean variableSet = true;
    return variableSet;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
    // getBinding returns null until the stub is inflated, so nested bindings run only after
    // inflation.
    if (viewStub.getBinding() != null) {
      executeBindingsOn(viewStub.getBinding());
    }
  }
  // dirty flag
  public long mDirtyFlags = 0xffffffffffffffffL;
}
