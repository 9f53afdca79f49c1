package recyclerview.insets

import android.graphics.Canvas
import android.widget.EdgeEffect
import androidx.recyclerview.widget.RecyclerView

/**
 * Pulling a list past its top or bottom moves the list with the finger (a fifth of the pull)
 * instead of showing the edge glow; on release it springs back.
 */
object OverscrollTranslation {
    private const val PULL_FACTOR = 0.2f

    @JvmStatic
    fun applyVerticalTranslation(recyclerView: RecyclerView) {
        recyclerView.edgeEffectFactory = object : RecyclerView.EdgeEffectFactory() {
            override fun createEdgeEffect(view: RecyclerView, direction: Int): EdgeEffect {
                if (direction != DIRECTION_TOP && direction != DIRECTION_BOTTOM) {
                    return super.createEdgeEffect(view, direction)
                }
                // A pull at the bottom moves the list up, one at the top moves it down.
                val sign = if (direction == DIRECTION_BOTTOM) -1 else 1
                // The one-argument onPull hands on to this one, so each pull is counted once.
                return object : EdgeEffect(view.context) {
                    override fun onPull(deltaDistance: Float, displacement: Float) {
                        super.onPull(deltaDistance, displacement)
                        pull(deltaDistance)
                    }

                    private fun pull(deltaDistance: Float) {
                        view.animate().cancel()
                        view.translationY += sign * view.height * deltaDistance * PULL_FACTOR
                    }

                    override fun onRelease() {
                        super.onRelease()
                        if (view.translationY != 0f) {
                            view.animate().translationY(0f).setDuration(200L).start()
                        }
                    }

                    override fun draw(canvas: Canvas): Boolean = false
                }
            }
        }
    }
}
