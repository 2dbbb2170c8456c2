/*
 * Home screen fragment. initData adds one tab and one HomeChildFragment for each entry of the
 * category string array, links them through a ViewPager, and requests the ad info.
 * AdHbInfoListener then calls startAnim, which shakes the check-in image and restarts five seconds
 * after each run ends. Selecting a tab asks that page's fragment to load data, passing the tab
 * index as a string.
 */
package com.elrolio.sale

import android.os.Bundle
import android.os.Handler
import android.support.design.widget.TabLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import com.elrolio.sale.adapter.MyFragmentPagerAdapter
import com.elrolio.sale.base.BaseFragment
import com.elrolio.sale.module.Constant
import com.elrolio.sale.module.HttpRequests
import com.elrolio.sale.module.MySubscriber
import com.elrolio.sale.util.CommonUtil

import kotlinx.android.synthetic.main.fragment_home.*

class HomeFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mView = inflater!!.inflate(R.layout.fragment_home, container, false)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun lazyLoadData() {

    }

    override fun initData() {
        val tabList = resources.getStringArray(R.array.category)
        val tabTitleList = tabList?.asList()
        tabTitleList?.forEach {
            tablayout_home.addTab(tablayout_home.newTab().setText(it))
        }

        // post delays the indicator setup to a later UI loop pass, after the tabs just added exist
        // in the layout.
        tablayout_home.post {
            CommonUtil.setIndicator(activity!!, tablayout_home, 20f)
        }
        val fragmentsList = ArrayList<HomeChildFragment>()//Fragment页面集合
        // Pages are created in the same order as the tab titles, so a tab index always matches its
        // page. An empty array creates no pages.
        for (i in 0..(tabTitleList?.size as Int) - 1) {
            fragmentsList.add(HomeChildFragment())
        }
        //给ViewPager设置适配器
        viewpager_home.adapter = MyFragmentPagerAdapter(childFragmentManager, fragmentsList)
        // A page swipe updates the selected tab, and the tab listener below does the reverse.
        viewpager_home.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tablayout_home))
        viewpager_home.setCurrentItem(0)
        // Keeps up to 11 pages on each side alive, so child fragments and their loaded data
        // survive tab switches.
        viewpager_home.offscreenPageLimit = 11
        tablayout_home.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Tab 0 is selected when it is first added, before this listener exists. So its data
            // is not requested here at startup.
            override fun onTabSelected(tab: TabLayout.Tab?) {

                viewpager_home.setCurrentItem(tab!!.position)

                val fragment = fragmentsList[tab.position]
                fragment.getData(tab.position.toString())


            }
        })
        getAdHbInfo()
    }


//获取首页红包广告信息请求
    fun getAdHbInfo() {
        val sublistener = AdHbInfoListener(this)
        HttpRequests.getAdHbInfo(MySubscriber(sublistener), Constant.AGENTID)
    }

    // Loaded once and reused by every later call.
    var anim: Animation? = null


    internal fun startAnim() {
        if (anim == null) {
            anim = AnimationUtils.loadAnimation(activity, R.anim.anim_shake)
        }
        //设置Shake动画执行完成后，再进行之前的工作
        anim?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            // Each end posts the next run 5000 ms later on a new Handler, which repeats the shake
            // with no set end.
            override fun onAnimationEnd(animation: Animation?) {
                //间隔5秒再执行动画
                Handler().postDelayed({ this@HomeFragment.startAnim() }, 5000)
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }
        })

        //开始执行动画
        if (iv_home_checkin != null) {
            // With the view check above, this skips the start once the fragment's view is gone,
            // and that also stops the five-second loop.
            if (anim != null) {
                iv_home_checkin.startAnimation(anim)
            }
        }
    }


}
