/*
 * Binds a search form. The integer currentIndex chooses which of three views shows: 1 shows the
 * content layout, 2 the progress bar and 3 the recycler view. The edit text's content controls the
 * clear button and is copied into the title view. Dirty bits guide each pass: 0x1 marks a new
 * index, 0x2 marks edited text and 0x4 marks full invalidation. Only a 0x4 pass does the one-time
 * setup of the hint, editor action, text watcher and recycler animations. The text watcher set up
 * then feeds edits back in as 0x2.
 */
package app.databinding;

import android.content.res.Resources;
import android.text.Editable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cyvabex.view.loadingbtn.JTProgressBar;

import app.binding.BindingAdapters;
import app.res.StringIds;
import app.res.VariableIds;
import app.res.ViewIds;
import app.util2.StoreChannel;

public class EditFormBinding extends SearchBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // There are no included layouts, so mapBindings only fills the tagged slots and these id
        // slots.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Views found by id take slots 7 to 11; tagged views take slots 0 to 6.
        sViewsWithIds.put(ViewIds.toolbar, 7);
        sViewsWithIds.put(ViewIds.searchLayout, 8);
        sViewsWithIds.put(com.zenrimex.cyvabex.R.id.searchIcon, 9);
        sViewsWithIds.put(ViewIds.emptyIcon, 10);
        sViewsWithIds.put(ViewIds.emptyText, 11);
    }
    // views
    @NonNull
    public final ConstraintLayout mboundView0;
    // marks the edit text's content dirty so that the next rebind picks it up
    public InverseBindingListener editTextandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            synchronized (EditFormBinding.this) {
                // executeBindings tests this bit through the 0x6 mask, so an edit reruns only the
                // text block and skips the index block.
                mDirtyFlags |= 0x2l;
            }
            requestRebind();
        }
    };

    /**
     * All bits are set until the constructor's invalidateAll leaves only 0x4.
     */
    public long mDirtyFlags = -0x1l;

    public EditFormBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    public EditFormBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (EditText) bindings[1]
            , (AppCompatImageView) bindings[10]
            , (AppCompatImageView) bindings[2]
            , (AppCompatImageView) bindings[9]
            , (TextView) bindings[5]
            , (ConstraintLayout) bindings[4]
            , (LinearLayout) bindings[8]
            , (JTProgressBar) bindings[3]
            , (RecyclerView) bindings[6]
            , (Toolbar) bindings[7]
            , (TextView) bindings[11]
            );
        // Tags used to map views are cleared once each view is held in a field.
        this.editText.setTag(null);
        this.ivCleanInput.setTag(null);
        this.titleView.setTag(null);
        this.contentLayout.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.progressBar.setTag(null);
        this.recyclerView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x4 alone is enough for a full pass, because both the 0x6 and the 0x5 masks contain
            // it.
            mDirtyFlags = 0x4l;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet;
        // Any other id returns false so the caller can tell the variable is not part of this
        // layout; a null value would throw NullPointerException when unboxed.
        if (VariableIds.currentIndex == variableId) {
            setCurrentIndex((Integer) variable);
            variableSet = true;
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setCurrentIndex(int currentIndex) {
        this.mCurrentIndex = currentIndex;
        synchronized(this) {
            mDirtyFlags |= 0x1l;
        }
        // Observers of this property are notified before the rebind is scheduled.
        notifyPropertyChanged(VariableIds.currentIndex);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so a change made during this pass
            // sets fresh bits for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int currentIndex = mCurrentIndex;
        String searchText = null;
        int clearButtonVisibility = 0;
        int recyclerViewVisibility = 0;
        int contentLayoutVisibility = 0;
        int progressBarVisibility = 0;

        if ((dirtyFlags & 0x4l) != 0) {
            dirtyFlags |= StoreChannel.isKidsMode() ? 0x400l : 0x200l;
        }
        // After an edit the flags are 0x2: 0x2 & 0x6 is nonzero, so this block runs, while 0x2 &
        // 0x5 is zero, so the index block is skipped.
        if ((dirtyFlags & 0x6l) != 0) {
            // The text is read back from the view itself, so the title always mirrors what the
            // user typed.
            Editable editTextText = editText.getText();
            if (editTextText != null) {
                searchText = editTextText.toString();
            }
            boolean searchTextEmpty = TextUtils.isEmpty(searchText);
            dirtyFlags |= searchTextEmpty ? 0x40l : 0x20l;

            // Null or empty text hides the clear button; any character shows it.
            clearButtonVisibility = searchTextEmpty ? View.GONE : View.VISIBLE;
        }
        // With currentIndex 2, only the progress bar is VISIBLE and the other two are GONE; a
        // value outside 1 to 3 hides all three.
        if ((dirtyFlags & 0x5l) != 0) {
            boolean currentIndexInt3 = currentIndex == 3;
            boolean currentIndexInt1 = currentIndex == 1;
            boolean currentIndexInt2 = currentIndex == 2;
            dirtyFlags |= currentIndexInt3 ? 0x100l : 0x80l;
            dirtyFlags |= currentIndexInt1 ? 0x1000l : 0x800l;
            dirtyFlags |= currentIndexInt2 ? 0x10l : 0x8l;

            recyclerViewVisibility = currentIndexInt3 ? View.VISIBLE : View.GONE;
            contentLayoutVisibility = currentIndexInt1 ? View.VISIBLE : View.GONE;
            progressBarVisibility = currentIndexInt2 ? View.VISIBLE : View.GONE;
        }
        // Setup runs only on full invalidation, so the watcher is not added again on every text
        // change or index change.
        if ((dirtyFlags & 0x4l) != 0) {
            Resources editTextResources;
            int hintId;
            // Kids mode picks a different hint string; it is read again here, at bind time.
            if (StoreChannel.isKidsMode()) {
                editTextResources = editText.getResources();
                hintId = StringIds.SEARCH_HINT_KIDS_MODE;
            } else {
                editTextResources = editText.getResources();
                hintId = StringIds.esSearch_hint;
            }
            this.editText.setHint(editTextResources.getString(hintId));
            // 3 is EditorInfo.IME_ACTION_SEARCH
            BindingAdapters.bindEditorAction(this.editText, 3, this.contentLayout);
            // Only the change listener is given; it sets 0x2, which closes the loop from typing
            // back to executeBindings.
            TextViewBindingAdapter.setTextWatcher(this.editText, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, editTextandroidTextAttrChanged);
            // Change animations on the list are switched off once, during setup.
            BindingAdapters.setChangeAnimationsEnabled(this.recyclerView, false);
        }
        if ((dirtyFlags & 0x6l) != 0) {
            // These are applied under the same mask that computed them, so the defaults of 0 are
            // never written out.
            this.ivCleanInput.setVisibility(clearButtonVisibility);
            TextViewBindingAdapter.setText(this.titleView, searchText);
        }
        if ((dirtyFlags & 0x5l) != 0) {
            // All three visibilities are written together, so exactly the view matching the index
            // stays shown.
            this.contentLayout.setVisibility(contentLayoutVisibility);
            this.progressBar.setVisibility(progressBarVisibility);
            this.recyclerView.setVisibility(recyclerViewVisibility);
        }
    }
}
