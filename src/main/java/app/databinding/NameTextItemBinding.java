/*
 * View binding for a layout whose only required child is a name text view. bind finds that child
 * by ID and wraps it together with the given root. If the lookup returns null, the code leaves the
 * labeled block and resolves the ID to its resource name for a NullPointerException, so a binding
 * with a null child is never built. The root is kept as a plain View, so no cast of the root is
 * made.
 */
package app.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrimex.cyvabex.view.JTNameTextView;

import app.res.ViewIds;

public final class NameTextItemBinding implements ViewBinding {

    public final View root;

    public final JTNameTextView nameText;

    public NameTextItemBinding(View root, JTNameTextView nameText) {
        this.root = root;
        this.nameText = nameText;
    }

    @Override
    public View getRoot() {
        return root;
    }

    public static NameTextItemBinding bind(View view) {
        int id;
        missingId:
        {
            id = ViewIds.nameText;
            JTNameTextView nameText = (JTNameTextView) ViewBindings.findChildViewById(view, id);
            if (nameText == null) {
                break missingId;
            }

            return new NameTextItemBinding(view, nameText);
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    }
