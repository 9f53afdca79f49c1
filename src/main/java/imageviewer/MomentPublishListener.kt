package imageviewer

/**
 * Callbacks of the publish preview's overlay (JTMomentPublishOverlayView). Its toolbar has two
 * controls: the navigation arrow hides the overlay, and the one menu action removes the shown
 * item from the moment being composed.
 */
abstract class MomentPublishListener {

    open fun onNavigationClick() = onOverlayHide()

    open fun onPublishClick() = onOverlayDelete()

    abstract fun onOverlayHide()

    abstract fun onOverlayDelete()
}
