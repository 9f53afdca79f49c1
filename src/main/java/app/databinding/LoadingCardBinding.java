/*
 * Declares typed view references for a scrolling card with an avatar, several text lines and a
 * loading button. They are filled once through the constructor, so subclasses and callers reach
 * each view as a final field. It adds no binding logic.
 */
package app.databinding;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

public abstract class LoadingCardBinding extends ViewDataBinding {

    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView avatarImage;

    @NonNull
    public final androidx.cardview.widget.CardView cardContainer;

    @NonNull
    public final TextView detailText;

    @NonNull
    public final TextView footerText;

    @NonNull
    public final TextView infoText;

    @NonNull
    public final com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton loadingButton;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final ScrollView scrollContainer;

    @NonNull
    public final TextView statusText;


    /**
     * Five of the arguments are TextViews in a fixed order: status and name, then, after the
     * button, detail, info and footer. A swapped pair compiles but points fields at the wrong
     * views. Values are stored without null checks.
     */
    public LoadingCardBinding(Object bindingComponent, View root, int localFieldCount, AppCompatImageView avatarImage,
                                 ScrollView scrollContainer, TextView statusText, TextView nameText,
                                 ProgressLoadingButton loadingButton, TextView detailText, TextView infoText,
                                 TextView footerText, CardView cardContainer) {
        super(bindingComponent, root, localFieldCount);
        this.avatarImage = avatarImage;
        this.scrollContainer = scrollContainer;
        this.statusText = statusText;
        this.nameText = nameText;
        this.loadingButton = loadingButton;
        this.detailText = detailText;
        this.infoText = infoText;
        this.footerText = footerText;
        this.cardContainer = cardContainer;
    }



}
