/*
 * Shows the outcome of Alibaba trade SDK calls as toasts on the application context. Only cart and
 * payment successes get a message; other result types are ignored.
 */
package com.elrolio.sale.module

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback
import com.alibaba.baichuan.trade.biz.context.AlibcResultType
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult
import org.jetbrains.anko.toast

class DemoTradeCallback : AlibcTradeCallback {
    override fun onTradeSuccess(tradeResult: AlibcTradeResult) {
        if (tradeResult.resultType == AlibcResultType.TYPECART) {
            // When NineApplication.application is null, no toast is shown for either result type.
            NineApplication.application?.let {
                it.toast("加购成功")
            }

        } else if (tradeResult.resultType == AlibcResultType.TYPEPAY) {
            NineApplication.application?.let {
                it.toast("支付成功,成功订单号为" + tradeResult.payResult.paySuccessOrders)
            }
        }

    }

    override fun onFailure(errCode: Int, errMsg: String) {
        // Failures go to stdout and to a toast with the SDK's error code and message.
        println(" errCode $errCode " + " errMsg $errMsg")
        NineApplication.application?.let {
            it.toast("电商SDK出错,错误码=$errCode / 错误消息=$errMsg")
        }
    }
}
