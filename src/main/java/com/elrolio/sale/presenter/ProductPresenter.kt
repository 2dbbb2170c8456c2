/*
 * Turns home, product-list, topic and banner requests into view updates: each method builds a
 * SubscriberOnNextListener, wraps it in a MySubscriber and hands it with the query arguments to
 * the matching HttpRequests call. The listener's onStart shows the loading indicator, Next hides
 * it and passes the result to the matching view method, and onError tells the view there is no
 * data. The view is read through a weak reference on every callback, so when it has been collected
 * each update is skipped. Calls are independent, and the presenter keeps no state besides that
 * reference.
 */
package com.elrolio.sale.presenter

import com.elrolio.sale.bean.BannerData
import com.elrolio.sale.bean.Home
import com.elrolio.sale.bean.ProductData
import com.elrolio.sale.contract.ProductContract
import com.elrolio.sale.module.Constant
import com.elrolio.sale.module.HttpRequests
import com.elrolio.sale.module.MySubscriber
import com.elrolio.sale.module.SubscriberOnNextListener
import java.lang.ref.WeakReference

class ProductPresenter(val view: ProductContract.View) : ProductContract.Prsenter {

    /**
     * Holds the view without keeping it reachable: get() returns null once the view is collected,
     * and each ?. chain then skips its call.
     */
    private val weakReference: WeakReference<ProductContract.View> = WeakReference(view)

    override fun getHome() {
        val sublistener = object : SubscriberOnNextListener<Home> {
            override fun onStart() {
                weakReference?.get()?.showLoading()
            }

            override fun Next(t: Home) {
                weakReference?.get()?.hideLoading()
                weakReference?.get()?.getHome(t)
            }

            override fun onError(e: Throwable) {
                weakReference?.get()?.noData()
            }
        }
        HttpRequests.getHome(MySubscriber<Home>(sublistener))
    }

    /**
     * Every argument except page may be null, and each is passed straight to
     * HttpRequests.getProduct, followed by Constant.AGENTID, which callers never supply.
     */
    override fun getProduct(page: Int, categoryId: String?, top: Int?, isBrand: Int?, priceLow: String?,
                            priceHigh: String?, quanprice: Int?, orderBy: String?, sort: String?, keyword: String?) {
        val sublistener = object : SubscriberOnNextListener<ProductData> {
            override fun onStart() {
                weakReference?.get()?.showLoading()
            }

            override fun Next(t: ProductData) {
                weakReference?.get()?.hideLoading()
                weakReference?.get()?.getProduct(t)
            }

            override fun onError(e: Throwable) {
                weakReference?.get()?.noData()
            }
        }
        HttpRequests.getProduct(MySubscriber<ProductData>(sublistener), page, categoryId, top, isBrand,
                priceLow, priceHigh, quanprice, orderBy, sort, keyword, Constant.AGENTID)
    }

    /**
     * topicid is required here, while the price, order and sort filters may be null.
     */
    override fun getTopicProduct(page: Int, topicid: String, priceLow: String?,
                            priceHigh: String?, orderBy: String?, sort: String?) {
        val sublistener = object : SubscriberOnNextListener<ProductData> {
            override fun onStart() {
                weakReference?.get()?.showLoading()
            }

            override fun Next(t: ProductData) {
                weakReference?.get()?.hideLoading()
                weakReference?.get()?.getTopicProduct(t)
            }

            override fun onError(e: Throwable) {
                weakReference?.get()?.noData()
            }
        }
        HttpRequests.getTopicProduct(MySubscriber<ProductData>(sublistener), page, topicid,
                priceLow, priceHigh, orderBy, sort)
    }

    override fun getTopicProductByUrl(url: String?, page: Int, priceLow: String?,
                                 priceHigh: String?, orderBy: String?, sort: String?) {
        val sublistener = object : SubscriberOnNextListener<ProductData> {
            override fun onStart() {
                weakReference?.get()?.showLoading()
            }

            override fun Next(t: ProductData) {
                weakReference?.get()?.hideLoading()
                // Reports through getTopicProduct, the same view callback as the id-based topic
                // query, so the view receives both kinds of result the same way.
                weakReference?.get()?.getTopicProduct(t)
            }

            override fun onError(e: Throwable) {
                weakReference?.get()?.noData()
            }
        }
        HttpRequests.getTopicProductByUrl(MySubscriber<ProductData>(sublistener), url, page,
                priceLow, priceHigh, orderBy, sort)
    }

    override fun getTopicOrBrand(page: Int, type: String, pageSize: Int) {
        val sublistener = object : SubscriberOnNextListener<BannerData> {
            override fun onStart() {
                weakReference?.get()?.showLoading()
            }

            override fun Next(t: BannerData) {
                weakReference?.get()?.hideLoading()
                // Only the items list of the banner response reaches the view, not the whole
                // BannerData.
                weakReference?.get()?.getTopicOrBrand(t.items!!)
            }

            override fun onError(e: Throwable) {
                weakReference?.get()?.noData()
            }
        }
        HttpRequests.getTopicOrBrand(MySubscriber<BannerData>(sublistener), page, type, pageSize)
    }


}
