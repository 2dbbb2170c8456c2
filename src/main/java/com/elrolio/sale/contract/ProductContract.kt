/*
 * Declares the product browsing presenter and view pair; home data, product lists, topic or brand
 * banners and topic products are requested through the presenter and delivered to the matching
 * view callbacks.
 */
package com.elrolio.sale.contract

import com.elrolio.sale.base.BaseView
import com.elrolio.sale.bean.Banner
import com.elrolio.sale.bean.Home
import com.elrolio.sale.bean.ProductData

interface ProductContract {
    interface View : BaseView {
        fun getProduct(t: ProductData)
        fun getHome(t: Home)
        fun getTopicOrBrand(t: MutableList<Banner>)
        fun getTopicProduct(t: ProductData)
    }

    interface Prsenter {
        fun getHome()
        /**
         * Every filter except the page is nullable, so a caller can pass null for any criterion it
         * does not use.
         */
        fun getProduct(
                page: Int, categoryId: String?, top: Int?, isBrand: Int?,
                priceLow: String?, priceHigh: String?, quanprice: Int?,
                orderBy: String?, sort: String?,
                keyword: String?
        )

        fun getTopicOrBrand(page: Int, type: String, pageSize: Int)
        fun getTopicProduct(page: Int, topicid: String, priceLow: String?, priceHigh: String?, orderBy: String?, sort: String?)
        fun getTopicProductByUrl(url: String?,page: Int, priceLow: String?, priceHigh: String?, orderBy: String?, sort: String?)
    }
}
