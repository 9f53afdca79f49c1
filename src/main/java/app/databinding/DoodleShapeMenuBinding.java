/*
 * Binds the doodle shape menu layout to a fixed set of views. A static table maps eleven view ids
 * to slots 1 to 11. The first constructor has mapBindings fill a twelve-slot array from the
 * inflated tree, and the second casts each slot into a public final field for the screen to read.
 * The layout declares no variables and observes no fields, so a rebind only clears the dirty flags
 * and no view is ever written here.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.R;

/**
 * Binding of layout doodle_shape_menu: the views that its screen reads.
 */
public class DoodleShapeMenuBinding extends ViewDataBinding {

    /**
     * Null, so mapBindings has no included binding layouts to resolve while it walks the tree.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Keys are view ids and values are slots in the bindings array. Slot 0 is not in this
        // table; the constructor reads it as a view and clears its tag.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layoutShapeContainer, 1);
        sViewsWithIds.put(R.id.rgDoodleShapeMode, 2);
        sViewsWithIds.put(R.id.rb_rectangle, 3);
        sViewsWithIds.put(R.id.rb_oval, 4);
        sViewsWithIds.put(R.id.rbArrow, 5);
        sViewsWithIds.put(R.id.rgDoodleShapeStyle, 6);
        sViewsWithIds.put(R.id.rbStroke1, 7);
        sViewsWithIds.put(R.id.rbStroke2, 8);
        sViewsWithIds.put(R.id.rbStroke3, 9);
        sViewsWithIds.put(R.id.rbStroke4, 10);
        sViewsWithIds.put(R.id.rbStroke5, 11);
    }

    @NonNull
    public final LinearLayout layoutShapeContainer;

    @NonNull
    public final RadioGroup rgDoodleShapeMode;

    @NonNull
    public final RadioButton rbRectangle;

    @NonNull
    public final RadioButton rbOval;

    @NonNull
    public final RadioButton rbArrow;

    @NonNull
    public final RadioGroup rgDoodleShapeStyle;

    @NonNull
    public final RadioButton rbStroke1;

    @NonNull
    public final RadioButton rbStroke2;

    @NonNull
    public final RadioButton rbStroke3;

    @NonNull
    public final RadioButton rbStroke4;

    @NonNull
    public final RadioButton rbStroke5;

    /**
     * 0x1L asks for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public DoodleShapeMenuBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // 12 is the array length: the highest slot in the table is 11, plus slot 0. A table slot
        // raised past 11 without raising this count would not fit in the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    public DoodleShapeMenuBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // Zero local fields: nothing is observed, which is why onFieldChange can return false for
        // every call.
        super(bindingComponent, root, 0);
        // Each cast must match the view type at that id in the layout. A mismatch throws
        // ClassCastException while the binding is being built.
        this.layoutShapeContainer = (LinearLayout) bindings[1];
        this.rgDoodleShapeMode = (RadioGroup) bindings[2];
        this.rbRectangle = (RadioButton) bindings[3];
        this.rbOval = (RadioButton) bindings[4];
        this.rbArrow = (RadioButton) bindings[5];
        this.rgDoodleShapeStyle = (RadioGroup) bindings[6];
        this.rbStroke1 = (RadioButton) bindings[7];
        this.rbStroke2 = (RadioButton) bindings[8];
        this.rbStroke3 = (RadioButton) bindings[9];
        this.rbStroke4 = (RadioButton) bindings[10];
        this.rbStroke5 = (RadioButton) bindings[11];
        ((View) bindings[0]).setTag(null);
        // Stores this binding on the root view so the library can hand it back for that view
        // later.
        setRootTag(root);
        // Schedules the first binding pass, which here does nothing but reset the flags.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Overwrites the -1L set by the field initializer with 1. Either value is nonzero, so
            // the binding stays pending until executeBindings runs.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reads the flags under the same lock that invalidateAll and executeBindings use, so
            // it never sees a half-finished reset.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variables, so every id is refused and the caller learns that
        // nothing was set.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing inside the lock means an invalidateAll racing with this pass either lands
            // before the reset or sets the flag again afterwards. In both cases hasPendingBindings
            // stays consistent.
            mDirtyFlags = 0;
        }
    }
}
