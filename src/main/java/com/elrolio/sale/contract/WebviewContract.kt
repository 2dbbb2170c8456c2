/*
 * The presenter requests a ProductInfo for a product id and agent id, and the view receives it
 * through getQuanLink.
 */
package com.elrolio.sale.contract

import com.elrolio.sale.base.BaseView
import com.elrolio.sale.bean.ProductInfo

interface WebviewContract {
    interface View: BaseView {
        fun getQuanLink(t: ProductInfo)
    }

    interface Presenter {
        fun getQuanLink(id:String, agentid: String)
    }
}
