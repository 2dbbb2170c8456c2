// Stand-in for Alibaba Baichuan's AlibcTradeResult and AlibcResultType (never produced: nothing is paid).
package com.alibaba.baichuan.trade.biz.context

enum class AlibcResultType { TYPECART, TYPEPAY }

class AlibcTradeResult(val resultType: AlibcResultType, val payResult: PayResult) {
    class PayResult(val paySuccessOrders: List<String>)
}
