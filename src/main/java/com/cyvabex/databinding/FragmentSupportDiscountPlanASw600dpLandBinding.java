package com.cyvabex.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Binding of the layout-sw600dp-land variant of layout fragment_support_discount_plan_a. It holds the same views as FragmentSupportDiscountPlanABinding.
 */
public class FragmentSupportDiscountPlanASw600dpLandBinding extends FragmentSupportDiscountPlanABinding {

    public FragmentSupportDiscountPlanASw600dpLandBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
