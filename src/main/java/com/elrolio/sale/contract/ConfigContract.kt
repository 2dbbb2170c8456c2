/*
 * Pairs a presenter request for AdHbInfo by agent id with the view callback that receives the
 * result.
 */
package com.elrolio.sale.contract

import com.elrolio.sale.base.BaseView
import com.elrolio.sale.bean.AdHbInfo

interface ConfigContract {
    interface Presenter {
        fun getAdHbInfo(agentid: String?)
    }

    interface View: BaseView {
        fun getAdHbInfo(adhbInfo: AdHbInfo)
    }
}
