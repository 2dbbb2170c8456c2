/*
 * Base for the app's activities. onCreate stores the screen size globally and, except for the
 * main, splash and search activities, installs a shared shell with a toolbar and a content area.
 * Subclasses then call setContentLayout, which fills the content area, registers the activity with
 * AppManager and runs initData. onDestroy clears the internal cache in the background and releases
 * Rx subscriptions, and onResume/onPause report page views to analytics.
 */
package com.elrolio.sale.base

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CollapsingToolbarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.baichuan.android.trade.model.AlibcShowParams
import com.alibaba.baichuan.android.trade.model.OpenType
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams
import com.elrolio.sale.R
import com.elrolio.sale.module.AppManager
import com.elrolio.sale.module.Constant
import com.elrolio.sale.util.DataCleanManager
import com.elrolio.sale.util.ScreenUtil
import com.umeng.analytics.MobclickAgent

import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.doAsync

import rx.subscriptions.CompositeSubscription

@Suppress("UNUSED_FUNCTION")
abstract class BaseActivity : AppCompatActivity() {

    private var coordinatorLayout: CoordinatorLayout? = null //整个activity布局父控件
    private var layoutContent: LinearLayout? = null  //内容布局父控件

 abstract fun initData()

    var iv_backdrop : ImageView? = null //顶部背景大图
    var tvTitle: TextView? = null //标题
    var isLock: Boolean = false
    private var toolView: View? = null

    var viewBackground : View? = null
    var appbarlayout : AppBarLayout? = null  /*  标题栏外层 */
    var collapsingToolbarLayout : CollapsingToolbarLayout? = null /*  折叠标题栏外层 */
     /**
      * Assigned only in changeToolbar, so in the main, splash and search activities it stays
      * uninitialized and reading it throws.
      */
     lateinit var toolbar: Toolbar
    var alibcTaokeParams : AlibcTaokeParams? = null
    val alibcShowParams : AlibcShowParams by lazy{ AlibcShowParams(OpenType.H5,false) }

    /**
     * onDestroy cancels these together; once unsubscribed, the composite also unsubscribes
     * anything added later at once.
     */
    val rxSubscriptions = CompositeSubscription()

    var page: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stored before the layout is chosen because changeToolbar reads SCREEN_WIDTH to size the
        // app bar.
        Constant.SCREEN_WIDTH = ScreenUtil.getScreenWidth(this)
        Constant.SCREEN_HEIGHT = ScreenUtil.getScreenHeight(this)


        // Matched by exact class name, so even a subclass of one of these three activities falls
        // through to the base shell.
        when {
            javaClass.name == Constant.MAIN_ACTIVITY -> setContentView(R.layout.activity_main)
            javaClass.name == Constant.SPLASH_ACTIVITY -> setContentView(R.layout.activity_splash)
            javaClass.name == Constant.SEARCH_ACTIVITY -> setContentView(R.layout.activity_search)
            else -> {
                setContentView(R.layout.activity_base)
                this.layoutContent = findViewById(R.id.layout_base_content) as LinearLayout
                this.coordinatorLayout = findViewById(R.id.coordinatorlayout) as CoordinatorLayout
                changeToolbar(R.layout.include_normal_toolbar,0)

            }
        }


    }


    /**
     * color is a color resource id resolved through ContextCompat; below API 21 nothing changes,
     * and any failure is only logged.
     */
    fun steepStatusBar(color : Int) {
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                this.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                this.window.statusBarColor = ContextCompat.getColor(this, color)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    /**
     * initData runs only from here, after the layout is added. In the three self-laid-out
     * activities layoutContent is null, so the inflated view is never attached.
     */
    fun setContentLayout(layoutID: Int) {

        val layoutContent = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(layoutID, null)
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        layoutContent.layoutParams = layoutParams
        if (this.layoutContent != null) {
            this.layoutContent!!.addView(layoutContent)
        }

        AppManager.addActivity(this)
        initData()
    }


    /**
     * 更换Toolbar布局
     *
     * @param layoutid 更换布局id
     * @param type     更换布局类型
     */
    private fun changeToolbar(layoutid: Int, type:Int) {


        // Removing the previous toolbar view first keeps repeated calls from stacking toolbars in
        // the coordinator layout.
        if (this.toolView != null && this.coordinatorLayout != null) {
            this.coordinatorLayout!!.removeView(toolView)
        }
        this.toolView = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(layoutid, null)
        if (this.coordinatorLayout != null) {
            this.coordinatorLayout!!.addView(toolView)
        }

        this.toolbar = toolView!!.findViewById(R.id.toolbar) as Toolbar
        this.appbarlayout = toolView!!.findViewById(R.id.appbarlayout) as AppBarLayout
        this.appbarlayout!!.layoutParams.width  = Constant.SCREEN_WIDTH

        setSupportActionBar(toolbar)

        // The title goes into the custom toolbar_title view, so the action bar's own title is
        // hidden; it starts as the activity title.
        this.tvTitle = toolbar.findViewById(R.id.toolbar_title) as TextView
        supportActionBar?.setDisplayShowTitleEnabled(false)
        if (tvTitle != null) {
            tvTitle!!.text = title
        }
        toolbar.setNavigationOnClickListener { finishActivity() }
    }

    /*涉及到自定义的Activty跳转*/
    private inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>){
        // Starts T with the given extras through Anko, then plays the left slide animation.
        AnkoInternals.internalStartActivity(this, T::class.java, params)
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
    }

    /*结束当前Activty*/
    fun finishActivity(){
        AppManager.finishActivity(this)
    }

    /*结束当前Activty*/
    override fun finish() {
        super.finish()
        // Every finish plays the right slide, the reverse of the slide used when opening.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out)

    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /*清除缓存*/
    override fun onDestroy() {
        // Cache cleanup runs off the main thread, and its errors are ignored so they cannot
        // disturb destruction.
        doAsync {
            try {
                DataCleanManager.cleanInternalCache(this@BaseActivity)
            } catch (e: Exception) {
            }
        }
        if (!rxSubscriptions.isUnsubscribed) {
            rxSubscriptions.unsubscribe()
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The page name is the concrete class name, so each subclass is reported separately;
        // onPause ends the same page.
        MobclickAgent.onPageStart(javaClass.name) //统计页面
        MobclickAgent.onResume(this)
    }
    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(javaClass.name) //统计页面
        MobclickAgent.onPause(this)
    }
}
