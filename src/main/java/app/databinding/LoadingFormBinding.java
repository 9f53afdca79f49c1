/*
 * Holds typed references to the views of a phone number form: a constraint layout, a phone input,
 * a toolbar, four text views and two loading buttons. It also declares two bindable values, a
 * progress number and a loading flag, as abstract setters, along with public fields of the same
 * types.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

public abstract class LoadingFormBinding extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout constraintLayout;
    @NonNull
    public final EditText inputPhoneNumber;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final TextView tvPhoneEx;
    @NonNull
    public final TextView tvPhoneForPayment;
    @NonNull
    public final ProgressLoadingButton tvPrimary;
    @NonNull
    public final TextView tvSubTitle;
    @NonNull
    public final TextView tvWelcome;
    @NonNull
    public final ProgressLoadingButton tvWhatsapp;
    public int mProgress;
    public boolean mLoading;

    public LoadingFormBinding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout constraintLayout, EditText inputPhoneNumber, Toolbar toolbar, TextView tvPhoneEx, TextView tvPhoneForPayment, ProgressLoadingButton tvPrimary, TextView tvSubTitle, TextView tvWelcome, ProgressLoadingButton tvWhatsapp) {
        super(_bindingComponent, _root, _localFieldCount);
        this.constraintLayout = constraintLayout;
        this.inputPhoneNumber = inputPhoneNumber;
        this.toolbar = toolbar;
        this.tvPhoneEx = tvPhoneEx;
        this.tvPhoneForPayment = tvPhoneForPayment;
        this.tvPrimary = tvPrimary;
        this.tvSubTitle = tvSubTitle;
        this.tvWelcome = tvWelcome;
        this.tvWhatsapp = tvWhatsapp;
    }

    /**
     * Concrete subclasses decide how a new progress value reaches the views; this class neither
     * stores nor range-checks it.
     */
    public abstract void setProgress(int progress);

    /**
     * Like setProgress, this is left to subclasses, and nothing in this class writes mLoading.
     */
    public abstract void setLoading(boolean loading);

}
