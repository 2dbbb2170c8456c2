/*
 * Hosts the main screen, where five tab fragments declared in the layout are found lazily by id
 * and switched with hide-and-show transactions driven by a bottom navigation bar. onCreate calls
 * initData, which sets up the toolbar and navigation, assigns fragmentManager and then shows the
 * home tab. fragmentManager must be assigned before any fragment property is first read, because
 * each lazy initializer dereferences it. The toolbar menu opens the ranking screen, the search
 * text opens the search screen, and onDestroy shuts down the trade SDK.
 */
package com.elrolio.sale

import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.ContextCompat
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView

import com.alibaba.baichuan.android.trade.AlibcTradeSDK
import com.elrolio.sale.base.BaseActivity
import com.elrolio.sale.module.AppManager
import com.elrolio.sale.util.CommonUtil

import org.jetbrains.anko.startActivity

class MainActivity : BaseActivity() {

    /**
     * FragmentManager
     */
    lateinit var fragmentManager: FragmentManager
    /**
     * FragmentTransaction
     */
    private lateinit var fragmentTransaction: FragmentTransaction
    /**
     * 首页
     */
    private val homeFragment: HomeFragment by lazy {
        // Resolved on first access only, so it reads the lateinit fragmentManager at that moment;
        // reading it before initData assigns the manager throws
        // UninitializedPropertyAccessException, and a null lookup fails the non-null cast.
        fragmentManager.findFragmentById(R.id.fragment_main_home) as HomeFragment
    }
    /**
     *  推荐
     */
    private val recommendFragment: RecommendFragment by lazy {
        fragmentManager.findFragmentById(R.id.fragment_main_recommend) as RecommendFragment
    }
    /**
     *  品牌
     */
    private val brandFragment: BrandFragment by lazy {
        fragmentManager.findFragmentById(R.id.fragment_main_brand) as BrandFragment
    }
    /**
     *  券
     */
    private val quanFragment: QuanFragment by lazy {
        fragmentManager.findFragmentById(R.id.fragment_main_quan) as QuanFragment
    }
    /**
     *  我的
     */
    private val mineFragment: MineFragment by lazy {
        fragmentManager.findFragmentById(R.id.fragment_main_mine) as MineFragment
    }

    /**
     * 底部tab 切换
     */
    private val mOnNavigationItemSelectedListener = object : BottomNavigationView.OnNavigationItemSelectedListener {
        // Every selection hides all five fragments before showing one, so exactly one tab stays
        // visible whatever was shown before. commitAllowingStateLoss avoids an exception when the
        // activity state has already been saved, at the cost that this switch may not survive a
        // restore.
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            // 开启事务,隐藏所有fragment
            fragmentTransaction = fragmentManager.beginTransaction()
                    .hide(homeFragment)
                    .hide(recommendFragment)
                    .hide(brandFragment)
                    .hide(quanFragment)
                    .hide(mineFragment)
            // 根据选择的tab进行事务切换
            when (item.itemId) {
                R.id.navigation_home -> {
                    // 切换到首页
                    supportActionBar?.show()
                    fragmentTransaction.show(homeFragment).commitAllowingStateLoss()
                    return true
                }
                R.id.navigation_recommend -> {
                    // 切换到推荐
                    supportActionBar?.show()
                    fragmentTransaction.show(recommendFragment).commitAllowingStateLoss()
                    return true
                }
                R.id.navigation_brand -> {
                    // 切换到品牌
                    supportActionBar?.show()
                    fragmentTransaction.show(brandFragment).commitAllowingStateLoss()
                    return true
                }
                R.id.navigation_quan -> {
                    // 切换到券
                    fragmentTransaction.show(quanFragment).commitAllowingStateLoss()
                    // Only the quan and mine tabs hide the action bar; the other three show it
                    // again, so moving from mine to home brings the toolbar back.
                    supportActionBar?.hide()
                    return true
                }
                R.id.navigation_mine -> {
                    // 切换到我的
                    fragmentTransaction.show(mineFragment).commitAllowingStateLoss()
                    supportActionBar?.hide()
                    return true
                }
            }
            // Returning false for an unknown id tells the navigation view not to mark that item as
            // selected.
            return false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppManager.addActivity(this)
        initData()

        steepStatusBar(R.color.colorPrimary)

    }

    override fun onSaveInstanceState(outState: Bundle?, outPersistentState: PersistableBundle?) {}

    override fun initData() {
        toolbar = findViewById(R.id.toolbar)
        // 设置导航按钮
        toolbar.navigationIcon = ContextCompat.getDrawable(this, R.mipmap.ic_launcher)
        // 添加到ActionBar
        setSupportActionBar(toolbar)

        // tab切换设置
        val navigation = findViewById<BottomNavigationView>(R.id.navigation)
        // Registering the listener before fragmentManager is assigned works because the listener
        // runs only on later user taps, after initData has finished.
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        // 不对图标着色,显示图标原本的颜色
        navigation.itemIconTintList = null
        // 清除BottomNavigationView切换动画
        CommonUtil.disableShiftMode(navigation)
        // 获取fragmentManager
        fragmentManager = supportFragmentManager
        // 开启事务,隐藏所有fragment
        fragmentTransaction = fragmentManager.beginTransaction()
                .hide(homeFragment)
                .hide(recommendFragment)
                .hide(brandFragment)
                .hide(mineFragment)
                .hide(quanFragment)
        // 显示首页并提交事务
        fragmentTransaction.show(homeFragment).commit()

        //添加search事件
        findViewById<TextView>(R.id.tv_main_search).setOnClickListener {
            // Uses Anko's helper with no extras; overridePendingTransition must come right after
            // startActivity for the slide-in animation to apply.
            startActivity<SearchActivity>()
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // 绑定menu
        menuInflater.inflate(R.menu.main, menu)
        // Returning true makes the inflated menu actually appear in the toolbar.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // 点击事件
        return if (item.itemId == R.id.action_ranking) {// 右侧toolbar点击

            // Passes isTop as the Int 1 in the intent extras to the ranking screen.
            startActivity<TopActivity>("isTop" to 1)
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            true
        } else {
            // Any other item falls through to the default handling, which returns false when
            // nothing else consumes it.
            super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        // The SDK is torn down before super.onDestroy, while the activity is still in a valid
        // state.
        AlibcTradeSDK.destory()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later calls to getIntent return the newest one rather than
        // the intent that first created the activity.
        setIntent(intent)
    }

}
