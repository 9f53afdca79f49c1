/*
 * Binds fragment_chat and exposes three of its views, a status view, a RecyclerView and a
 * BottomActionPanel, as final fields. sViewsWithIds tells mapBindings which slot each id fills,
 * and the long constructor casts those slots into the fields before linking root to this binding
 * and forcing a rebind. The static bind method gets such a binding for an already inflated view.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.im.BottomActionPanel;

/**
 * Binding of layout fragment_chat: the views that its screen reads.
 */
public class FragmentChatBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Each value is the slot in the bindings array; slot 0 stays for the root, so the ids take
        // 1 to 3.
        sViewsWithIds.put(R.id.commonStatusView, 1);
        sViewsWithIds.put(R.id.recyclerView, 2);
        sViewsWithIds.put(R.id.bottomActionPanel, 3);
    }

    @NonNull
    public final View commonStatusView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final BottomActionPanel bottomActionPanel;

    /**
     * 0x1L asks for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public FragmentChatBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // 4 is one more than the highest slot in sViewsWithIds (3), leaving room for the root at
        // 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    public FragmentChatBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 0);
        this.commonStatusView = (View) bindings[1];
        // Each cast throws ClassCastException if the view under that id is of another type.
        this.recyclerView = (RecyclerView) bindings[2];
        this.bottomActionPanel = (BottomActionPanel) bindings[3];
        ((View) bindings[0]).setTag(null);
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
            mDirtyFlags = 0;
        }
    }

    @Nullable
    public static FragmentChatBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
