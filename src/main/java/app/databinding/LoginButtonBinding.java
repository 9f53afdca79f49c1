/*
 * Binds a screen whose action button is enabled only while the watched text view holds text. On
 * full invalidation, executeBindings installs a text watcher and sets the subtitle. Each text edit
 * calls textWatcherListener, which sets bit 0x1 and requests a rebind. The next executeBindings
 * then re-reads the text and updates the button's enabled state.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

import android.text.TextUtils;
import app.binding.BindingAdapters;
import app.res.StringIds;
import app.res.ViewIds;

public class LoginButtonBinding extends ToolbarButtonBinding  {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Indices 3 to 5 are views found by id without binding expressions; 0 to 2 are the root and
     * the tagged views.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(ViewIds.toolbar, 3);
        sViewsWithIds.put(ViewIds.hint, 4);
        sViewsWithIds.put(ViewIds.input, 5);
    }
    public final ConstraintLayout rootLayout;
    public long dirtyFlags = -1L;

    public LoginButtonBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    public LoginButtonBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The argument order must follow the superclass constructor; the casts fix which mapped
        // slot becomes each field.
        super(bindingComponent, root, 0
            , (Toolbar) bindings[3]
            , (TextView) bindings[5]
            , (ProgressLoadingButton) bindings[2]
            , (TextView) bindings[1]
            , (TextView) bindings[4]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.actionButton.setTag(null);
        this.subtitleView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 means a full rebind, including installing the text watcher; 0x1 is kept for
                // text changes.
                dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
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
        boolean javalangStringUtilsIsNotEmptyTextIsNotEmpty = false;

        // Runs for either bit. Example: empty or null text gives false, so the button is disabled;
        // any character gives true.
        if ((dirtyFlags & 0x3L) != 0) {
            // read !TextUtils.isEmpty(titleView.getText())
            javalangStringUtilsIsNotEmptyTextIsNotEmpty = !TextUtils.isEmpty(titleView.getText());
        }
        if ((dirtyFlags & 0x2L) != 0) {
            // Installed only on full invalidation, so repeated text edits (bit 0x1 only) do not
            // install the watcher again.
            TextViewBindingAdapter.setTextWatcher(this.titleView, null, null, null, textWatcherListener);
            BindingAdapters.setViewVisible(this.actionButton, getRoot().getContext());
            // The subtitle is a format string filled with the app name, resolved from the subtitle
            // view's own resources.
            TextViewBindingAdapter.setText(this.subtitleView, subtitleView.getResources().getString(StringIds.subtitleFormat, this.subtitleView.getResources().getString(StringIds.appName)));
        }
        if ((dirtyFlags & 0x3L) != 0) {
            actionButton.setEnabled(javalangStringUtilsIsNotEmptyTextIsNotEmpty);
        }
    }
    /**
     * Created by a field initializer, which runs before the constructor body, so the listener
     * already exists when the first rebind hands it to setTextWatcher.
     */
    public InverseBindingListener textWatcherListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // text of test changed, rebind to update the button state
            synchronized(LoginButtonBinding.this) {
                // Sets only 0x1, so the rebind re-evaluates the enabled state without touching the
                // watcher or the subtitle.
                dirtyFlags |= 0x1L;
            }
            requestRebind();
        }
    };
}
