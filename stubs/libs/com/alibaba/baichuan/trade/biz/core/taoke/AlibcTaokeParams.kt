// Stand-in for Alibaba Baichuan's AlibcTaokeParams.
package com.alibaba.baichuan.trade.biz.core.taoke

class AlibcTaokeParams {
    var pid: String? = null
    var subPid: String? = null
    var adzoneid: String? = null
    fun setExtraParams(extraParams: Map<String, Any>) {}
}
