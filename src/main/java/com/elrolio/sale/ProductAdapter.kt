/*
 * Binds each Product into an item_product row. It loads the picture with Glide, strikes through
 * the original price, fills the text fields, and opens GoodsInfoActivity on tap. The provider
 * supplies the fragment used for Glide's lifecycle, string lookup and navigation.
 */
package com.elrolio.sale

import android.content.Context
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.heaven7.adapter.QuickRecycleViewAdapter
import com.heaven7.core.util.ViewHelper
import com.elrolio.sale.bean.Product

import org.jetbrains.anko.support.v4.startActivity

internal class ProductAdapter(private val provider: ProductAdapterProvider,
                              layoutId : Int,
                              productList: List<Product>) : QuickRecycleViewAdapter<Product>(layoutId, productList) {

    /**
     * Glide is tied to the fragment's lifecycle. The placeholder shows while loading and
     * empty_placeholder shows on failure. A tenth-size thumbnail shows first, then the full
     * picture cross-fades in over 500 ms.
     */
    override fun onBindData(context: Context?, position: Int, item: Product?, itemLayoutId: Int, helper: ViewHelper?) {
        //图片
        Glide.with(provider.fragment)
                .load(item?.pic)
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.empty_placeholder)
                .crossFade(500)
                .thumbnail(0.1f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(helper?.getView(R.id.iv_item_product_icon) as ImageView?)
        // The strike-through bit is ORed into the existing paint flags so other flags are kept. A
        // recycled row keeps it set, which is fine because every row needs it.
        val tv_item_product_tb_price = helper?.getView(R.id.tv_item_product_tb_price) as TextView?
        tv_item_product_tb_price?.paint?.let { it.flags = it.flags or Paint.STRIKE_THRU_TEXT_FLAG }
        // For example, quan_price 5 shows "5元券" and sales_num 120 shows "月销120件". An istmall of 1
        // picks the Tmall price label, and any other value or null picks the Taobao label.
        helper?.setText(R.id.tv_item_product_title, item?.d_title)
                ?.setText(R.id.tv_item_product_tips, item?.introduce)
                ?.setText(R.id.tv_item_product_coupon, "${item?.quan_price}元券")
                ?.setText(R.id.tv_item_product_sale, "月销${item?.sales_num}件")
                ?.setText(R.id.tv_item_product_tb_tag, if (item?.istmall?.toInt() == 1) provider.fragment.getString(R.string.tmall_price) else provider.fragment.getString(R.string.tb_price))
                ?.setText(R.id.tv_item_product_discount_price, "¥${item?.price}")
                ?.setText(R.id.tv_item_product_tb_price, item?.org_price)
        helper?.setRootOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
            // The bound product is passed whole under the key "product".
            provider.fragment.startActivity<GoodsInfoActivity>("product" to item!!)
                provider.fragment.activity!!.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            }

        })
    }
}
