/*
 * Data-binding adapters that turn layout attributes into calls on views, drawing on shared
 * view-style, fade, toolbar and density helpers. The object holds no state. Each method is static
 * so the binding library can call it whenever the bound value is set or changes. Many adapters
 * take a Context as their value and ignore it, so binding the attribute only triggers a helper on
 * the view. Several attribute names share one behaviour: view styling, fade-in, background colour,
 * round buttons and editor-action clicks. Overloads with the same attribute are chosen by the view
 * class or the value type.
 */
package app.binding

import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.JTMomentDetailSwipeRefreshLayout
import androidx.swiperefreshlayout.widget.JTMomentSwipeRefreshLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.util2.DensityUtils
import app.util2.ToolbarUtils
import app.util2.applyViewStyle
import app.util2.fadeInAlpha
import app.util2.fadeToAlpha
import app.util2.setDrawableBackground
import com.airbnb.lottie.LottieAnimationView
import com.zenrimex.cyvabex.db.ServerGroup
import com.zenrimex.cyvabex.friend.ServerFriend
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.view.AvatarView
import com.zenrimex.cyvabex.view.JTNameTextView
import com.zenrimex.cyvabex.view.TabLayout
import com.zenrimex.cyvabex.view.VectorCompatTextView

@Suppress("unused")
object BindingAdapters {

    @BindingAdapter("fadeInAlpha")
    @JvmStatic
    fun bindFadeInAlpha(view: View, context: Context) {
        view.fadeInAlpha()
    }

    @BindingAdapter("fadeToAlpha")
    @JvmStatic
    fun bindFadeToAlpha(view: View, context: Context) {
        view.fadeToAlpha()
    }

    @BindingAdapter("drawableBackground")
    @JvmStatic
    fun bindDrawableBackground(view: View, context: Context) {
        view.setDrawableBackground()
    }

    @BindingAdapter("fillRoundButtonColor")
    @JvmStatic
    fun drawFillRoundButton(view: View, color: Int) {
        // The helper receives the view's own context, not a bound one, together with the colour
        // int from the layout.
        ProHelper.getInstance().drawFillRoundButton(view.context, view, color)
    }

    @BindingAdapter("viewStyle")
    @JvmStatic
    fun bindViewStyle(view: View, context: Context) {
        view.applyViewStyle()
    }

    @BindingAdapter( "data")
    @JvmStatic
    fun setAvatarData(view: AvatarView, data: Any?) {
        // Only the first matching type is applied, so an object that is several of these types is
        // treated as a ServerGroup first. Any other type, including null, leaves the avatar
        // unchanged.
        if (data is ServerGroup) {
            view.setGroup(data)
        } else if (data is Person) {
            view.setPerson(data)
        } else if (data is ServerFriend) {
            view.setFriend(data)
        } else if (data is JTProfileManager) {
            view.setProfile(data)
        }
    }

    @BindingAdapter("enterAction", "clickView")
    @JvmStatic
    fun bindEditorAction(view: TextView, targetAction: Int, clickView: View) {
        // Setting the listener replaces any editor-action listener already on the view. Every
        // editor event is passed to handleEditorAction along with the bound action and target
        // view.
        view.setOnEditorActionListener { v, actionId, event -> handleEditorAction(targetAction, clickView, v, actionId, event) }
    }

    private fun handleEditorAction(targetAction: Int, clickView: View, v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // The event is consumed only if the target view reports a handled click, which
        // performClick does when it has a click listener. For example, if
        // EditorInfo.IME_ACTION_SEARCH is bound and the user presses Done, the ids differ and
        // false lets the default handling run. A hidden or disabled target also gives false.
        return if (actionId == targetAction && clickView.visibility == View.VISIBLE && clickView.isEnabled) {
            clickView.performClick()
        } else {
            false
        }
    }

    @BindingAdapter("app:strike_through")
    @JvmStatic
    fun strikeThroughText(textView: TextView, context: Context) {
        // Assigning flags replaces every paint flag with the strike-through flag alone. The next
        // line then turns anti-aliasing back on, and any other flags set earlier stay cleared.
        textView.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        textView.paint.isAntiAlias = true
    }

    @BindingAdapter("app:lottieRes")
    @JvmStatic
    fun setLottieAnimation(view: LottieAnimationView, resId: Int) {
        // cancelAnimation() runs for every value. A resId of 0 or less stops here, without setAnimation or playAnimation().
        view.cancelAnimation()
        if (resId > 0) {
            view.setAnimation(resId)
            view.playAnimation()
        }
    }

    @BindingAdapter("backgroundRes")
    @JvmStatic
    fun setBackgroundRes(view: View, resId: Int) {
        // Unlike lottieRes, 0 passes this check, and setBackgroundResource(0) removes the
        // background. Negative values leave the current background in place.
        if (resId >= 0) {
            view.setBackgroundResource(resId)
        }
    }

    @BindingAdapter("startVectorRes")
    @JvmStatic
    fun setVectorStartIcon(view: VectorCompatTextView, startVectorRes: Int) {
        view.setVectorDrawableStart(startVectorRes)
    }

    @BindingAdapter("vectorPadding")
    @JvmStatic
    fun setVectorPadding(view: VectorCompatTextView, padding: Float) {
        // The value is read as dp and converted to pixels once. The same pixel value is then
        // passed as both padding arguments.
        val paddingInPix = DensityUtils.dpToPx(view.context, padding)
        view.setVectorDrawablePadding(paddingInPix, paddingInPix)
    }

    @BindingAdapter("android:src")
    @JvmStatic
    fun setImageDrawableOrNull(view: AppCompatImageView, drawable: Drawable?) {
        // A null drawable clears the image. Whether this overload or the Int one below runs is
        // decided by the type of the bound value.
        view.setImageDrawable(drawable)
    }

    @BindingAdapter("disableAnimation")
    @JvmStatic
    fun disableItemAnimator(recyclerView: RecyclerView, context: Context) {
        // Removing the animator turns off every item animation. By contrast,
        // changeAnimationsEnabled only turns off change animations.
        recyclerView.itemAnimator = null
    }

    @BindingAdapter("refreshColor")
    @JvmStatic
    fun setRefreshColor(view: JTMomentDetailSwipeRefreshLayout, refreshColor: Int) {
        // The three refreshColor overloads differ only in view class. Each sets a single colour
        // for the refresh indicator.
        view.setColorSchemeColors(refreshColor)
    }

    @BindingAdapter("refreshColor")
    @JvmStatic
    fun setRefreshColor(view: JTMomentSwipeRefreshLayout, refreshColor: Int) {
        view.setColorSchemeColors(refreshColor)
    }

    @BindingAdapter("refreshColor")
    @JvmStatic
    fun setRefreshColor(view: SwipeRefreshLayout, refreshColor: Int) {
        view.setColorSchemeColors(refreshColor)
    }

    @BindingAdapter("android:src")
    @JvmStatic
    fun setImageRes(view: AppCompatImageView, srcRes: Int) {
        view.setImageResource(srcRes)
    }

    @BindingAdapter("nameStatusObject")
    @JvmStatic
    fun setStatusObject(view: JTNameTextView, nameStatusObject: Any?) {
        view.setStatusObject(nameStatusObject)
    }

    @BindingAdapter("app:changeAnimationsEnabled")
    @JvmStatic
    fun setChangeAnimationsEnabled(recyclerView: RecyclerView, changeAnimationsEnabled: Boolean) {
        // Binding true does nothing, so animations that were turned off earlier are not turned
        // back on. Only a DefaultItemAnimator is changed; a null or custom animator is left alone.
        if (!changeAnimationsEnabled) {
            val defaultItemAnimator = recyclerView.itemAnimator
            if (defaultItemAnimator != null && defaultItemAnimator is DefaultItemAnimator) {
                defaultItemAnimator.supportsChangeAnimations = false
            }
        }
    }

    /**
     * Attributes bind to parameters in order: title type to animated, major title to
     * toolbarTitleType, minor title to type2, minor colour to textColor. Because requireAll is
     * false, unset attributes arrive as false, null or 0.
     */
    @BindingAdapter("app:toolbar_title_type", "app:toolbar_major_title",
            "app:toolbar_minor_title", "app:toolbar_minor_title_color", requireAll = false)
    @JvmStatic
    fun setToolbarTitle(toolbar: Toolbar, animated: Boolean, toolbarTitleType: String?, type2: Int, textColor: Int) {
        ToolbarUtils.setTitle(toolbar, animated, toolbarTitleType, type2, textColor)
    }

    @BindingAdapter("navigationVisible")
    @JvmStatic
    fun setNavigationVisible(toolbar: Toolbar, visible: Boolean) {
        // Binding true does not restore an icon that was removed earlier.
        if (!visible) {
            toolbar.navigationIcon = null
        }
    }

    @BindingAdapter("tabEnabled")
    @JvmStatic
    fun setTabEnabled(view: TabLayout, enabled: Boolean) {
        view.setTabsEnabled(enabled)
    }

    @BindingAdapter("viewVisible")
    @JvmStatic
    fun setViewVisible(view: View, context: Context) {
        // The value is ignored, and the view is made VISIBLE each time it binds. No adapter here
        // hides it again.
        view.visibility = View.VISIBLE
    }

    @BindingAdapter("textItemSubtitleVisible")
    @JvmStatic
    fun setTextItemSubtitleVisible(view: View, context: Context) {
        view.visibility = View.VISIBLE
    }

    @BindingAdapter("hideView")
    @JvmStatic
    fun hideView(view: View, context: Context) {
        // GONE also removes the view from layout, not just from sight.
        view.visibility = View.GONE
    }

    @BindingAdapter("fadeInView")
    @JvmStatic
    fun fadeInView(view: View, context: Context) {
        view.fadeInAlpha()
    }

    @BindingAdapter("roundButtonColor")
    @JvmStatic
    fun drawRoundButton(view: View, color: Int) {
        // This gives the same result as fillRoundButtonColor.
        drawFillRoundButton(view, color)
    }

    /**
     * The button, loading-button and list styles are all the view style of bindViewStyle.
     */
    @BindingAdapter("buttonStyle")
    @JvmStatic
    fun styleButton(view: View, context: Context) {
        view.applyViewStyle()
    }

    @BindingAdapter("applyButtonStyle")
    @JvmStatic
    fun applyButtonStyle(view: View, context: Context) {
        view.applyViewStyle()
    }

    @BindingAdapter("setupButton")
    @JvmStatic
    fun setupButton(view: View, context: Context) {
        view.applyViewStyle()
    }

    @BindingAdapter("setupLoadingButton")
    @JvmStatic
    fun setupLoadingButton(view: View, context: Context) {
        view.applyViewStyle()
    }

    @BindingAdapter("loadingButton")
    @JvmStatic
    fun bindLoadingButton(view: View, context: Context) {
        view.applyViewStyle()
    }

    @BindingAdapter("listStyle")
    @JvmStatic
    fun applyListStyle(view: View, context: Context) {
        view.applyViewStyle()
    }

    @BindingAdapter("imeAction", "imeClickView")
    @JvmStatic
    fun bindImeAction(view: TextView, targetAction: Int, clickView: View) {
        // This installs the same listener as enterAction. If both attributes are bound on one
        // view, only the listener set last stays active.
        bindEditorAction(view, targetAction, clickView)
    }

    @BindingAdapter("backgroundColorInt")
    @JvmStatic
    fun setBackgroundColor(view: View, color: Int) {
        // The value is used as an ARGB colour, so a colour resource id passed here would be drawn
        // as that raw number.
        view.setBackgroundColor(color)
    }

    @BindingAdapter("applyColor")
    @JvmStatic
    fun applyColor(view: View, color: Int) {
        // This behaves the same as backgroundColorInt.
        view.setBackgroundColor(color)
    }
}
