package com.zenrimex.cyvabex.vip

import android.graphics.Color
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import app.vip.BenefitBannerInfo
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import res.R

/**
 * The benefits screen's banners as endless pages: the last banner stands before the first and the
 * first after the last, and once paging settles on either copy the pager jumps, without animation,
 * to the real page. Page 1 is the first banner.
 */
class JTVipBenefitBannerViewPagerAdapter(banners: List<BenefitBannerInfo>) :
    BaseQuickAdapter<BenefitBannerInfo, BaseViewHolder>(R.layout.item_vip_benefit_banner, looped(banners)) {

    private val realCount = banners.size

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
    fun attachToViewPager(viewPager: ViewPager2) {
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                if (state != ViewPager2.SCROLL_STATE_IDLE || realCount == 0) return
                when (viewPager.currentItem) {
                    0 -> viewPager.setCurrentItem(realCount, false)
                    realCount + 1 -> viewPager.setCurrentItem(1, false)
                }
            }
        })
    }

    companion object {
        private fun looped(banners: List<BenefitBannerInfo>): MutableList<BenefitBannerInfo> =
            if (banners.isEmpty()) ArrayList() else ArrayList<BenefitBannerInfo>(banners.size + 2).apply {
                add(banners.last())
                addAll(banners)
                add(banners.first())
            }
    }
}
