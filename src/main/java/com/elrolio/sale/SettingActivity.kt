/*
 * Settings screen that shows the app version and the combined size of the internal and external
 * cache directories, and clears both when the clean row is tapped. Measuring and cleaning run in
 * doAsync, off the main thread, and view updates are posted back through uiThread. A lazily built
 * EmptyView shows a processing dialog while cleaning runs.
 */
package com.elrolio.sale

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import com.elrolio.sale.base.BaseActivity
import com.elrolio.sale.util.CommonUtil
import com.elrolio.sale.util.DataCleanManager
import com.elrolio.sale.views.EmptyView

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.toast
import org.jetbrains.anko.uiThread

/**
 * 设置
 */

class SettingActivity : BaseActivity() {

    /**
     * Built on first access, which here is the first tap on the clean row.
     */
    internal val emptyview: EmptyView by lazy { EmptyView(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_setting)
    }

    override fun initData() {
        doAsync {
            //耗时操作并显示缓存大小
            val size = DataCleanManager.getFolderSize(cacheDir)
            // Both directory sizes are added before formatting, so the label shows one total.
            val realCache = size + DataCleanManager.getFolderSize(externalCacheDir)
            val cacheSize = DataCleanManager.getFormatSize(realCache)

            // The label is set only inside uiThread because the surrounding block runs on a
            // background thread.
            uiThread { (findViewById(R.id.tv_setting_cache) as TextView).text = cacheSize }
        }

        (findViewById(R.id.tv_setting_version) as TextView).text = "Build Version ${CommonUtil.getVerName(this)}"
        (findViewById(R.id.layout_setting_clean) as LinearLayout).setOnClickListener {
            // Shown before the background work starts and hidden in the uiThread block once both
            // caches are cleaned.
            emptyview.showProcessingDialog()
            doAsync {
                //耗时操作清理缓存
                DataCleanManager.cleanInternalCache(this@SettingActivity)
                DataCleanManager.cleanExternalCache(this@SettingActivity)
                // After cleaning, the size label is blanked rather than measured again.
                uiThread {
                    emptyview.hideProcessingDialog()
                    toast(R.string.clean_success)
                    (findViewById(R.id.tv_setting_cache) as TextView).text = ""
                }
            }
        }
    }

}
