/*
 * Receives a decoded banner bitmap from Glide and uses its shape to size and start the home
 * header's pager. The pager is looked up again in fragment.header for each step. It gets
 * screen-wide layout params, an adapter over the banner list, auto-scroll with a 3000 ms interval,
 * and the page indicator last.
 */
package com.elrolio.sale

import android.graphics.Bitmap
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.elrolio.sale.adapter.HomeAdPagerAdapter
import com.elrolio.sale.bean.Banner
import com.elrolio.sale.module.Constant
import com.elrolio.sale.util.ScreenUtil
import com.elrolio.sale.views.AutoScrollViewPager
import com.elrolio.sale.views.CirclePageIndicator

class BannerBitmapTarget(private val list: List<Banner>, private val fragment : HomeChildFragment) : SimpleTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
        val lp = (this.fragment.header.findViewById(R.id.viewpager_header_home) as AutoScrollViewPager).layoutParams
        // The height keeps the bitmap's aspect ratio at full screen width: a width of 1080 and a
        // 750x300 bitmap give 1080 * 300 / 750 = 432. A null resource fails on the !! inside
        // getImageNewHeight.
        lp.height = ScreenUtil.getImageNewHeight(Constant.SCREEN_WIDTH, resource)
        lp.width = Constant.SCREEN_WIDTH
        (this.fragment.header.findViewById(R.id.viewpager_header_home) as AutoScrollViewPager).layoutParams = lp
        (this.fragment.header.findViewById(R.id.viewpager_header_home) as AutoScrollViewPager).setAdapter(HomeAdPagerAdapter(this.fragment.activity, this.list))
        (this.fragment.header.findViewById(R.id.viewpager_header_home) as AutoScrollViewPager).startAutoScroll()
        (this.fragment.header.findViewById(R.id.viewpager_header_home) as AutoScrollViewPager).setInterval(3000)
        // The indicator is found in fragment.view, not in header, and is cast as nullable, so when
        // it is missing nothing is bound.
        val circlePageIndicator = this.fragment.view.findViewById(R.id.indicator_header_home) as CirclePageIndicator?
                circlePageIndicator?.setViewPager(this.fragment.header.findViewById(R.id.viewpager_header_home) as AutoScrollViewPager)
    }

}
