// Stand-in for Tencent XG push (XGPushManager, XGPushConfig, XGIOperateCallback): no push service, no token.
package com.tencent.android.tpush

import android.content.Context

interface XGIOperateCallback {
    fun onSuccess(data: Any?, flag: Int)
    fun onFail(data: Any?, errCode: Int, msg: String?)
}

object XGPushManager {
    fun registerPush(context: Context, callback: XGIOperateCallback) = callback.onFail(null, -1, "no push service")
}

object XGPushConfig {
    fun getToken(context: Context) = ""
}
