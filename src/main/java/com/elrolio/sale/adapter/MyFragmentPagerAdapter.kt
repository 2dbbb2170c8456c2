/*
 * Serves a fixed list of fragments to a ViewPager, one page per fragment in list order; position
 * must lie within the list.
 */
package com.elrolio.sale.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class MyFragmentPagerAdapter(fragmentManager: FragmentManager, private val fragments: List<Fragment>) : FragmentPagerAdapter(fragmentManager) {
    override fun getItem(position: Int) = fragments[position]

    override fun getCount() = fragments.size
}
