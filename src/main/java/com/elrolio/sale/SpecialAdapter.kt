/*
 * Binds product rows for the home special list: a picture with a 500 ms cross-fade, the title, and
 * the price after a full-width ￥ sign. A click opens GoodsInfoActivity with the row's product.
 */
package com.elrolio.sale

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.heaven7.adapter.QuickRecycleViewAdapter
import com.heaven7.core.util.ViewHelper
import com.elrolio.sale.bean.Product
import org.jetbrains.anko.support.v4.startActivity

class SpecialAdapter(layoutId : Int, data : List<Product>, private val fragment : HomeChildFragment) : QuickRecycleViewAdapter<Product>(layoutId, data) {
    override fun onBindData(context: Context?, position: Int, item: Product?, itemLayoutId: Int, helper: ViewHelper?) {
        Glide.with(this.fragment).load(item?.pic).placeholder(R.drawable.placeholder).error(R.drawable.empty_placeholder).crossFade(500).thumbnail(0.1f).diskCacheStrategy(DiskCacheStrategy.ALL).into(helper?.getView<ImageView>(R.id.iv_item_home_special_icon))
        helper?.setText(R.id.tv_item_home_special_title, item?.d_title)?.setText(R.id.tv_item_home_special_price, "￥" + item?.price)
        // The layout is shared with TopSalesAdapter, which puts the rank in this badge; here the
        // badge is hidden.
        helper?.getView<TextView>(R.id.badgeview_item_special)?.setVisibility(View.GONE)
        // A click on a row bound with a null item throws on item!!.
        helper?.setRootOnClickListener(View.OnClickListener { this.fragment.startActivity<GoodsInfoActivity>("product" to item!!); (this.fragment.activity).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out) })
    }
}
