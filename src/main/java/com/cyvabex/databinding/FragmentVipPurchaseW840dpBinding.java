package com.cyvabex.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Binding of the layout-w840dp variant of layout fragment_vip_purchase. It holds the same views as FragmentVipPurchaseBinding.
 */
public class FragmentVipPurchaseW840dpBinding extends FragmentVipPurchaseBinding {

    public FragmentVipPurchaseW840dpBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
