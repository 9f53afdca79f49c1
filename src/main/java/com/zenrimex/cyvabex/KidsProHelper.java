package com.zenrimex.cyvabex;

import android.content.Context;

import androidx.annotation.Keep;

import app.res.StyleIds;
import task.queue.ThemeStyle;

import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.vip.VipPurchaseSupportFragment;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The kids app's helper, which ProHelper loads by this name in the kids app. It holds the kids app's cute
 * themes: Bubbles, the theme that ThemeManager starts the kids app with (its DEFAULT_THEME there), which the
 * theme guide offers and previews.
 */
@Keep
public class KidsProHelper extends ProHelper {

    @Override
    public Map getCuteThemeResMap() {
        return Collections.singletonMap("Bubbles", StyleIds.BUBBLES);
    }

    @Override
    public List<ThemeStyle> getCuteThemeResBeans(Context context) {
        return Collections.singletonList(new ThemeStyle(context, StyleIds.BUBBLES));
    }

    /** The summary of the kids settings' parent-only entry. */
    @Override
    public int getParentalControlSummaryResId() {
        return R.string.kids_parent_control_function_hint;
    }

    /** The kids app's Premium plan, which its VIP purchase page sells. */
    @Override
    public VipPurchaseSupportFragment.VipPlan getKidsPremiumPurchase() {
        return new VipPurchaseSupportFragment.PremiumVipPlan();
    }
}
