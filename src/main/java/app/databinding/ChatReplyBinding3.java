/*
 * Binds a reply chat row. The root is mapped into nine slots: the included reply layout fills slot
 * 6 and becomes backgroundView, and the content and text views with ids fill slots 7 and 8. The
 * superclass receives slots 0, 7 and 8, while slots 1 to 5 each become a child binding only when
 * non-null. mDirtyFlags is the shared state: invalidateAll sets it and executeBindings clears it,
 * and both also forward to backgroundView, so backgroundView must be assigned before the
 * constructor's final invalidateAll.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.emoji.widget.EmojiAppCompatTextView;
import androidx.lifecycle.LifecycleOwner;

import app.res.ResourceIds2;
import app.res.ViewIds;

/**
 * 回复消息条目的绑定数据
 * 包含引用的回复布局
 */
public class ChatReplyBinding3 extends ItemBinding2 {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable public static final SparseIntArray sViewsWithIds;
    static {
        // Nine slots match the count passed to mapBindings; index 0 is the root that holds the
        // include.
        sIncludes = new ViewDataBinding.IncludedLayouts(9);
        sIncludes.setIncludes(0, 
            new String[] {"include_item_chat_reply_in"},
            new int[] {6},
            new int[] {ResourceIds2.include_item_chat_reply_in});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.content, 7); 
        sViewsWithIds.put(ViewIds.chatListText, 8);
    }

    @Nullable public final ChatReplyInBinding3 replyView;
    @Nullable public final CheckBoxItemBinding contentView;
    @Nullable public final AvatarBinding2 avatarView;
    @Nullable public final NameTextItemBinding nameView;
    @NonNull public final BackgroundBaseBinding backgroundView;
    @Nullable public final ChatReactBinding sendButton;
    
    /**
     * Starts at -1, so every bit is set and hasPendingBindings reports true before the first
     * executeBindings.
     */
    public long mDirtyFlags = -1L;

    public ChatReplyBinding3(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, 
            ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) return true;
        }
        // The row's own flags are read under the lock; the included binding is asked afterwards,
        // outside it.
        return backgroundView.hasPendingBindings();
    }

    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        backgroundView.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Accepts any id and stores nothing, since no layout variables are bound on this row.
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        backgroundView.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
        // Nothing is bound on this row's own views, so clearing the flags and running the included
        // binding is the whole pass.
        ViewDataBinding.executeBindingsOn(backgroundView);
    }

    public ChatReplyBinding3(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[7]
            , (EmojiAppCompatTextView) bindings[8]
            , (ConstraintLayout) bindings[0]
            );
        
        this.replyView = bindings[1] != null ? ChatReplyInBinding3.bind((View) bindings[1]) : null;
        this.contentView = bindings[2] != null ? CheckBoxItemBinding.bind((View) bindings[2]) : null;
        this.avatarView = bindings[3] != null ? AvatarBinding2.bind((View) bindings[3]) : null;
        this.nameView = bindings[4] != null ? NameTextItemBinding.bind((View) bindings[4]) : null;
        this.backgroundView = (BackgroundBaseBinding) bindings[6];
        // Registers the included binding as contained in this one before invalidateAll below
        // forwards to it.
        setContainedBinding(this.backgroundView);
        this.sendButton = bindings[5] != null ? ChatReactBinding.bind((View) bindings[5]) : null;
        this.rootContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

}
