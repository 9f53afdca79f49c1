/*
 * Binds a card that shows a person: the avatar and the subtitle follow the bound Person, and the
 * send button is set up on full passes. Dirty bit 0 means the person changed and bit 1 means a
 * full invalidation. setPerson sets bit 0 and asks for a rebind, invalidateAll sets bit 1, and
 * executeBindings checks a snapshot of both bits to decide which views to update. The title and
 * time texts are found by ID but are not bound here.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.model.Person;

public class PersonCardBinding extends PersonBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Only the title and time have IDs. The avatar, subtitle and send button in slots 1 to 3
        // are reached through binding tags, which the constructor then clears.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(app.res.ViewIds.timeText, 4);
        sViewsWithIds.put(app.res.ViewIds.titleText, 5);
    }
    // views
    @NonNull
    public final androidx.cardview.widget.CardView mboundView0;

    public PersonCardBinding(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    public PersonCardBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.zenrimex.cyvabex.view.AvatarView) bindings[1]
            , (com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            );
        this.avatarView.setTag(null);
        this.mboundView0 = (androidx.cardview.widget.CardView) bindings[0];
        this.mboundView0.setTag(null);
        this.sendButton.setTag(null);
        this.subtitleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 1 is set here, but executeBindings tests the person update against the
                // mask 0x3, so a full invalidation also refreshes the avatar and subtitle.
                mDirtyFlags = 0x2L;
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
        // Any other variable ID returns false, so the caller knows this layout does not use that
        // variable.
        if (app.res.VariableIds.person == variableId) {
            setPerson((com.zenrimex.cyvabex.model.Person) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }


    @Override
    public void setPerson(@Nullable Person Person) {
        this.mPerson = Person;
        synchronized(this) {
            // The bit is set under the same lock that executeBindings uses to take its snapshot.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(app.res.VariableIds.person);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.zenrimex.cyvabex.model.Person Person = mPerson;
        java.lang.String PersonGetDisplayName = null;
        // For example, after setPerson alone the flags are 0x1: 0x1 & 0x3 is nonzero, so the
        // person views update, while 0x1 & 0x2 is zero, so the button is left alone.
        if ((dirtyFlags & 0x3L) != 0) {

            // With a null person, the subtitle is set to null text and the avatar adapter receives
            // null.
            if (Person != null) {
                // read Person.getDisplayName()
                PersonGetDisplayName = Person.getDisplayName();
            }

            app.binding.BindingAdapters.setAvatarData(this.avatarView, Person);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleText, PersonGetDisplayName);
        }
        if ((dirtyFlags & 0x2L) != 0) {
            app.binding.BindingAdapters.setupLoadingButton(this.sendButton, this.getRoot().getContext());
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
