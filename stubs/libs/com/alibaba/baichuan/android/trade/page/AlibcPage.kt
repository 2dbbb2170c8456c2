// Stand-in for Alibaba Baichuan's trade pages (AlibcBasePage, AlibcPage, AlibcMyOrdersPage, AlibcMyCartsPage).
package com.alibaba.baichuan.android.trade.page

open class AlibcBasePage(val url: String? = null)

class AlibcPage(url: String?) : AlibcBasePage(url)

class AlibcMyOrdersPage(orderType: Int, allOrder: Boolean) : AlibcBasePage()

class AlibcMyCartsPage : AlibcBasePage()
