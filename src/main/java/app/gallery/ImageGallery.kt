package app.gallery

import android.graphics.Color
import android.view.View
import listener.ItemDecoration
import listener.ItemListener
import listener.TouchListener
import provider.ImageLoader
import provider.ItemViewCreator
import provider.ViewSizeProvider
import provider.ViewTypeProvider

/**
 * @param images 图片
 * @param imageLoader 图片加载器
 * @param getViewType view类型提供器
 * @param getViewSize view尺寸提供器
 *
 */
class ImageGallery(
    val images: List<Any>,
    val imageLoader: ImageLoader<*>,
    val getViewType: ViewTypeProvider,
    val getViewSize: ViewSizeProvider,
    val createItemView: ItemViewCreator
) {

    /**
     * Every option below is mutable and has a default, so it can be set after construction. Only
     * the images and the four providers are required up front.
     */
    var backgroundColor: Int = Color.BLACK

    /* 当前位置 */
    var selectedIndex: Int = 0

    /* item点击监听 */
    var itemListener: ItemListener? = null

    /* item装饰 */
    var itemDecoration: ItemDecoration? = null

    /* 触摸监听 */
    var touchListener: TouchListener? = null


    /* 顶部特殊的view */
    var headerView: View? = null

    /* 是否自动横向滚动 */
    var autoScroll = true

    /* 是否显示圆点 */
    var dotsVisible = false

    /**
     * 是否使用循环圆点
     */
    var circular = true

    /**
     * 是否使用循环
     */
    var cyclic = true

    /* 是否自动隐藏 */
    var autoHide = false

    /* 底部补充区域 */
    var footerView: View? = null

    /* 默认覆盖显示 */
    var overlayVisible = false
}
