/*
 * Binds each ShareItem to a social row, setting the icon from iconRes and the label from name.
 */
package com.zenrimex.cyvabex.dialog

import app.dialog.ShareItem
import app.res.ResourceIds2
import app.res.ViewIds
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SocialBottomSheetDialogAdapter(data: List<ShareItem>) : BaseQuickAdapter<ShareItem, BaseViewHolder>(
        ResourceIds2.itemSocial, data) {

    override fun convert(helper: BaseViewHolder, item: ShareItem) {
        helper.setImageResource(ViewIds.socialIcon, item.iconRes).setText(ViewIds.socialLabel, item.name)
    }
}
