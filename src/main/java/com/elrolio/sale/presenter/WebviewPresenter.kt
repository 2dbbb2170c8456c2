/*
 * Fetches a ProductInfo for an id and agent id through HttpRequests.getQuanLink and reports it to
 * the view. onStart shows a processing indicator, Next hides it and hands over the result, and
 * onError hides it before calling noData. The view is reached through a weak reference, so
 * callbacks arriving after it is collected do nothing.
 */
package com.elrolio.sale.presenter

import com.elrolio.sale.bean.ProductInfo
import com.elrolio.sale.contract.WebviewContract
import com.elrolio.sale.module.HttpRequests
import com.elrolio.sale.module.MySubscriber
import com.elrolio.sale.module.SubscriberOnNextListener
import java.lang.ref.WeakReference

class WebviewPresenter(val view: WebviewContract.View) : WebviewContract.Presenter {

    private val weakReference: WeakReference<WebviewContract.View> = WeakReference(view)

    override fun getQuanLink(id: String, agentid: String) {
        val sublistener = object : SubscriberOnNextListener<ProductInfo> {
            override fun onStart() {
                weakReference?.get()?.showProcessing()
            }

            override fun Next(t: ProductInfo) {
                weakReference?.get()?.hideProcessing()
                weakReference?.get()?.getQuanLink(t)
            }

            override fun onError(e: Throwable) {
                weakReference?.get()?.hideProcessing()
                weakReference?.get()?.noData()
            }
        }
        HttpRequests.getQuanLink(MySubscriber<ProductInfo>(sublistener), id, agentid)

    }
}
