// Stand-in for Umeng's MobclickAgent: records nothing.
package com.umeng.analytics

import android.content.Context

/**
 * Every call is ignored, unlike Umeng, which records pages and sessions.
 */
object MobclickAgent {
    enum class EScenarioType { E_UM_NORMAL }

    fun setScenarioType(context: Context, type: EScenarioType) {}
    fun openActivityDurationTrack(open: Boolean) {}
    fun onPageStart(page: String) {}
    fun onPageEnd(page: String) {}
    fun onResume(context: Context) {}
    fun onPause(context: Context) {}
}
