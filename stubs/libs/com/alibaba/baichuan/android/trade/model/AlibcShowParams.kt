// Stand-in for Alibaba Baichuan's AlibcShowParams and OpenType.
package com.alibaba.baichuan.android.trade.model

enum class OpenType { Native, H5 }

class AlibcShowParams(openType: OpenType, backUrl: Boolean)
