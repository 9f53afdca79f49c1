/*
 * Holds typed references to the views of a card-list screen: a toolbar, two cards, several labels
 * and a submit button. Subclasses pass them in once, and callers reach them as final fields. It
 * declares no variables and no binding logic of its own.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

public abstract class CardListBinding2 extends ViewDataBinding {

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView areaCountry;

    @NonNull
    public final LinearLayout areaCode;

    @NonNull
    public final LinearLayout bottomContainer;

    @NonNull
    public final AppCompatTextView country;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView dialogeSubTitle;

    @NonNull
    public final MaterialCardView firstCard;

    @NonNull
    public final AppCompatTextView label1;

    @NonNull
    public final AppCompatTextView label2;

    @NonNull
    public final MaterialCardView secondCard;

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton submitButton;


    public CardListBinding2(Object bindingComponent, View root, int localFieldCount,
                               LinearLayout areaCode, LinearLayout bottomContainer, MaterialCardView firstCard,
                               MaterialCardView secondCard, ProgressLoadingButton submitButton, MaterialToolbar toolbar,
                               AppCompatTextView areaCountry, AppCompatTextView country,
                               AppCompatTextView dialogeSubTitle, AppCompatTextView label1, AppCompatTextView label2) {
        super(bindingComponent, root, localFieldCount);
        this.areaCode = areaCode;
        this.bottomContainer = bottomContainer;
        this.firstCard = firstCard;
        this.secondCard = secondCard;
        this.submitButton = submitButton;
        this.toolbar = toolbar;
        this.areaCountry = areaCountry;
        this.country = country;
        this.dialogeSubTitle = dialogeSubTitle;
        this.label1 = label1;
        this.label2 = label2;
    }



}
