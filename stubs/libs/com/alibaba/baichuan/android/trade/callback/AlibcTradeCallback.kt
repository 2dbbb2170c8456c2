// Stand-in for Alibaba Baichuan's AlibcTradeCallback and AlibcTradeInitCallback.
package com.alibaba.baichuan.android.trade.callback

import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult

interface AlibcTradeCallback {
    fun onTradeSuccess(tradeResult: AlibcTradeResult)
    fun onFailure(errCode: Int, errMsg: String)
}

interface AlibcTradeInitCallback {
    fun onSuccess()
    fun onFailure(code: Int, msg: String)
}
