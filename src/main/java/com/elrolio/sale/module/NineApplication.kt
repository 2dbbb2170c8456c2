/*
 * Application entry point that sets up process-wide services once, in onCreate. It stores itself
 * in a static field, sets up the crash handler and analytics, and then starts push registration
 * and trade SDK initialization. Both of those finish later through callbacks. It also records the
 * device id in Constant.
 */
package com.elrolio.sale.module

import android.app.Application
import android.support.multidex.MultiDex

import com.alibaba.baichuan.android.trade.AlibcTradeSDK
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback
import com.elrolio.sale.util.CommonUtil
import com.tencent.android.tpush.XGIOperateCallback
import com.tencent.android.tpush.XGPushConfig
import com.tencent.android.tpush.XGPushManager
import com.umeng.analytics.MobclickAgent

import org.jetbrains.anko.toast

class NineApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        MultiDex.install(this)
        // This is assigned early so that code run later in onCreate can already read
        // NineApplication.application.
        application = this
        CrashHandler.init(this);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        // This turns off the analytics SDK's automatic activity duration tracking.
        MobclickAgent.openActivityDurationTrack(false);
        //启动信鸽推送服务
        XGPushManager.registerPush(this, object : XGIOperateCallback {
            override fun onSuccess(data: Any?, flag: Int) {
                // The token is read back from XGPushConfig rather than from data, and kept in
                // Constant.push_token for later requests.
                Constant.push_token = XGPushConfig.getToken(this@NineApplication)
                println(" XGPushManager success " + flag)
            }

            // A failed registration is only logged, so Constant.push_token keeps whatever value it
            // had before.
            override fun onFail(data: Any?, errCode: Int, msg: String?) {
                println(" XGPushManager onFail " + errCode)
            }
        })

        AlibcTradeSDK.asyncInit(this, object : AlibcTradeInitCallback {
            override fun onSuccess() {

            }

            // Only a failure is surfaced, as a toast that shows the code and message. A success
            // needs no action.
            override fun onFailure(code: Int, msg: String) {
                toast("初始化失败,错误码=" + code + " / 错误消息=" + msg)
            }
        })
        // This runs synchronously, so phone_imei is set before either async callback has fired.
        Constant.phone_imei = CommonUtil.getDeviceUuid(this)
    }

    companion object {
        /**
         * This stays null until onCreate has run.
         */
        var application: NineApplication? = null
    }
}
