/*
 * Like button image whose tint follows its selected state and that can pop in with a spring
 * animation.
 */
package com.zenrimex.cyvabex.moment.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import com.zenrimex.cyvabex.helpers.ProHelper

class MomentLikeView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    init {
        isSelected = false
    }

    /**
     * Every selection change, including the one in init, reapplies the color filter through
     * ProHelper.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        ProHelper.getInstance().setLikeViewColorFilter(context, this, selected)
    }

    /**
     * Both axes spring from scale 0 to 1 with stiffness 500 and damping ratio 0.49; a ratio below
     * 1 makes the icon overshoot and settle back, and zero start velocity leaves the motion to the
     * spring alone.
     */
    fun setSelectedWithAnimation(selected: Boolean) {
        isSelected = selected
        SpringAnimation(this, DynamicAnimation.SCALE_X, 1f).apply {
            spring.stiffness = 500f
            spring.dampingRatio = 0.49f
            setStartValue(0f)
            setStartVelocity(0f)
            start()
        }
        SpringAnimation(this, DynamicAnimation.SCALE_Y, 1f).apply {
            spring.stiffness = 500f
            spring.dampingRatio = 0.49f
            setStartValue(0f)
            setStartVelocity(0f)
            start()
        }
    }
}
