/*
 * Holds final references to the views of a countdown screen: three flip text views, an animation,
 * a toolbar and several text labels, all set once by a subclass constructor. Subclasses pass the
 * views by position, and several constructor parameters are stored under different field names. So
 * the order of the arguments alone decides which view each field gets.
 */
package app.databinding;

import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.appbar.MaterialToolbar;
import com.zenrimex.cyvabex.view.JTFlipTextView;

public abstract class FlipCounterBinding extends ViewDataBinding {
    public final View dividerView;
    public final Space space;
    public final JTFlipTextView tvHours;
    public final JTFlipTextView tvMinutes;
    public final JTFlipTextView tvSeconds;
    public final LottieAnimationView animationView;
    public final MaterialToolbar toolbar;
    public final TextView tvSubscribe;
    public final AppCompatTextView firstCompatText;
    public final AppCompatTextView secondCompatText;
    public final AppCompatTextView thirdCompatText;
    public final AppCompatTextView fourthCompatText;
    public final TextView tvHint;
    public final TextView tvTerms;
    public final TextView tvPrivacyPolicy;
    public final TextView tvDiscountPrice;
    public final TextView tvOriginalPrice;
    public final AppCompatTextView fifthCompatText;

    /**
     * Parameters map to fields as follows: firstFlipText, secondFlipText and thirdFlipText become
     * tvHours, tvMinutes and tvSeconds, and titleText becomes tvSubscribe. firstText to fifthText
     * become tvHint, tvTerms, tvPrivacyPolicy, tvDiscountPrice and tvOriginalPrice, in that order.
     * A caller that reorders these arguments silently rewires those fields.
     */
    public FlipCounterBinding(Object _bindingComponent, View _root, int _localFieldCount
        , View dividerView
        , Space space
        , JTFlipTextView firstFlipText
        , JTFlipTextView secondFlipText
        , JTFlipTextView thirdFlipText
        , LottieAnimationView animationView
        , MaterialToolbar toolbar
        , TextView titleText
        , AppCompatTextView firstCompatText
        , AppCompatTextView secondCompatText
        , AppCompatTextView thirdCompatText
        , AppCompatTextView fourthCompatText
        , TextView firstText
        , TextView secondText
        , TextView thirdText
        , TextView fourthText
        , TextView fifthText
        , AppCompatTextView fifthCompatText) {
        // The base constructor must run first. The final fields are then assigned exactly once and
        // cannot change afterwards.
        super(_bindingComponent, _root, _localFieldCount);
        this.dividerView = dividerView;
        this.space = space;
        this.tvHours = firstFlipText;
        this.tvMinutes = secondFlipText;
        this.tvSeconds = thirdFlipText;
        this.animationView = animationView;
        this.toolbar = toolbar;
        this.tvSubscribe = titleText;
        this.firstCompatText = firstCompatText;
        this.secondCompatText = secondCompatText;
        this.thirdCompatText = thirdCompatText;
        this.fourthCompatText = fourthCompatText;
        this.tvHint = firstText;
        this.tvTerms = secondText;
        this.tvPrivacyPolicy = thirdText;
        this.tvDiscountPrice = fourthText;
        this.tvOriginalPrice = fifthText;
        this.fifthCompatText = fifthCompatText;
    }
}
