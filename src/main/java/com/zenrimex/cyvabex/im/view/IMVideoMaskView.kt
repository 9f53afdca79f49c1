package com.zenrimex.cyvabex.im.view

import android.content.Context
import android.util.AttributeSet

/**
 * The video message's thumbnail in layout_im_video, with the chat's rounded mask; IMVideoLayout
 * shows the message's progress and state around it.
 */
class IMVideoMaskView(context: Context, attrs: AttributeSet) : IMMaskView(context, attrs)
