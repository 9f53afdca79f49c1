/*
 * Abstract view holder for an info card layout. A subclass constructor passes in the card, title,
 * subtitle, detail and container views it has already found, and this class keeps them as final
 * non-null fields. The binding component, root view and count go straight to ViewDataBinding,
 * which runs the rebinding.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;
import com.zenrimex.cyvabex.view.VectorCompatTextView;

/**
 * 信息卡片的绑定数据
 * 包含卡片、三个文本和容器布局
 */
public abstract class CardInfoBinding extends ViewDataBinding {

    @NonNull public final MaterialCardView card;
    @NonNull public final VectorCompatTextView titleText;
    @NonNull public final TextView subtitleText;
    @NonNull public final TextView detailText;
    @NonNull 
    public final ConstraintLayout rootContainer;

    /**
     * Each view argument is stored as given, and the last one becomes rootContainer.
     */
    public CardInfoBinding(Object bindingComponent, View root, int dirtyFlagsLen, 
            MaterialCardView card, VectorCompatTextView titleText, TextView subtitleText, 
            TextView detailText, ConstraintLayout container) {
        super(bindingComponent, root, dirtyFlagsLen);
        this.card = card;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.detailText = detailText;
        this.rootContainer = container;
    }
}
