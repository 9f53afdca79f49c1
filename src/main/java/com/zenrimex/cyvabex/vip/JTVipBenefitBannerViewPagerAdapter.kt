package com.zenrimex.cyvabex.vip

import android.graphics.Color
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import app.vip.BenefitBannerInfo
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseViewHolder
import com.zenrimex.cyvabex.view.loopviewpager2.LoopViewPager2Adapter
import res.R

/**
 * The benefits screen's banners as endless pages (see LoopViewPager2Adapter, which the banner
 * indicator reads). Page 1 is the first banner.
 */
class JTVipBenefitBannerViewPagerAdapter(banners: List<BenefitBannerInfo>) :
    LoopViewPager2Adapter<BenefitBannerInfo, BaseViewHolder>(R.layout.item_vip_benefit_banner, banners) {

    override fun convert(helper: BaseViewHolder, item: BenefitBannerInfo) {
        // A banner is given either as resources or, from the server, as strings and a picture URL.
        if (item.bgColorStr != null) {
            helper.itemView.setBackgroundColor(Color.parseColor(item.bgColorStr))
        } else {
            helper.itemView.setBackgroundColor(ContextCompat.getColor(mContext, item.bgColorResId))
        }
        if (item.titleStr != null) helper.setText(R.id.tv_title, item.titleStr) else helper.setText(R.id.tv_title, item.titleResId)
        if (item.descriptionStr != null) {
            helper.setText(R.id.tv_description, item.descriptionStr)
        } else {
            helper.setText(R.id.tv_description, item.descriptionResId)
        }
        val image = helper.getView<ImageView>(R.id.iv_icon)
        if (item.imgUrl != null) Glide.with(image).load(item.imgUrl).into(image) else image.setImageResource(item.imgResId)
    }

    /** Keeps the pager on the real pages: a settled copy page is swapped for its banner. */
    fun attachToViewPager(viewPager: ViewPager2) = attachViewPager(viewPager)
}
