/*
 * Turns tab taps into BrandActivity launches. The tab's position indexes the banner list, so the
 * tabs must follow the list's order and be no more than its size.
 */
package com.elrolio.sale

import android.support.design.widget.TabLayout
import com.elrolio.sale.bean.Banner
import org.jetbrains.anko.support.v4.startActivity

class BrandTabListener(private val list: List<Banner>,private val fragment : HomeChildFragment) : TabLayout.OnTabSelectedListener {
    /**
     * Reselecting the current tab opens the same brand again, just as selecting does. A null tab
     * fails on !!.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {
        this.fragment.startActivity<BrandActivity>("banner" to list[tab!!.position])
        this.fragment.activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        this.fragment.startActivity<BrandActivity>("banner" to list[tab!!.position])
        this.fragment.activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
    }
}
