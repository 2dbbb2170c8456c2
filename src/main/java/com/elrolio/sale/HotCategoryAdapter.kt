/*
 * Binds each hot-category row of the home list. It shows the category's product picture and a
 * title of the category name followed by its price. A click opens TopActivity for that category
 * with isHot set to 1, sliding in from the left.
 */
package com.elrolio.sale

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.heaven7.adapter.QuickRecycleViewAdapter
import com.heaven7.core.util.ViewHelper
import com.elrolio.sale.bean.Banner
import com.elrolio.sale.bean.Home
import com.elrolio.sale.module.GlideCircleTransform
import com.elrolio.sale.util.CommonUtil
import org.jetbrains.anko.support.v4.startActivity

class HotCategoryAdapter(layoutId : Int, data : List<Home.DataBean.MODULECATEGORYBean>, private val fragment : HomeChildFragment) : QuickRecycleViewAdapter<Home.DataBean.MODULECATEGORYBean>(layoutId, data) {
    override fun onBindData(context: Context?, position: Int, item: Home.DataBean.MODULECATEGORYBean?, itemLayoutId: Int, helper: ViewHelper?) {
        // A tenth-size thumbnail loads first, then the full image, without animation and through
        // GlideCircleTransform. Both the source and the transformed images are cached on disk.
        Glide.with(this.fragment).load(item?.item?.pic).placeholder(R.drawable.placeholder).error(R.drawable.empty_placeholder).dontAnimate().thumbnail(0.1f).diskCacheStrategy(DiskCacheStrategy.ALL).transform(GlideCircleTransform(this.fragment.activity)).into(helper?.getView<ImageView>(R.id.iv_item_home_hot_category_icon))
        // Only the price part is coloured: a category Shoes at price 9.9 gives Shoes¥9.9, with
        // ¥9.9 in colorPrimary. Null fields print as null. The Banner carries cid as text and
        // cname as its title.
        helper?.setText(R.id.tv_item_home_hot_category_title, CommonUtil.highlight(
                item?.cname + "¥" + item?.item?.price, "¥" + item?.item?.price, ContextCompat.getColor(this.fragment.activity, R.color.colorPrimary)))?.setRootOnClickListener(View.OnClickListener { this.fragment.startActivity<TopActivity>("banner" to Banner((item?.cid).toString(), null, item?.cname),"isHot" to 1); this.fragment.activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out) })
    }
}
