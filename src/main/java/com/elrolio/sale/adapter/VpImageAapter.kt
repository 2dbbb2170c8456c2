/*
 * Pages through fixed drawable resource ids, one full-size ImageView per id, stretched with
 * FIT_XY. Each view is created on demand and removed when the pager discards it.
 */
package com.elrolio.sale.adapter

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

class VpImageAapter(val imgRIds: IntArray) : PagerAdapter() {
    override fun getCount(): Int {
        return imgRIds.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // An identity check is enough because instantiateItem returns the ImageView itself as the
        // page key.
        return view === obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val image = ImageView(container.context)
        image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        image.scaleType = ImageView.ScaleType.FIT_XY
        image.setImageResource(imgRIds[position])
        container.addView(image)
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
