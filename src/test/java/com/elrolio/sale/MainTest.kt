/*
 * Robolectric test of MainActivity's bottom navigation: each of the five items shows one tab
 * fragment and hides the rest. The same fragment instances and views are kept after a full round
 * of the tabs. The action bar shows only on the first three tabs. The test also checks the screens
 * that the search box and the ranking menu item start.
 */
package com.elrolio.sale

import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.view.View
import com.elrolio.sale.module.Constant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class MainTest : AppTest() {
    /** The splash opens Main with the stored agent id, empty when signed out. */
    @Before
    fun splashed() { Constant.AGENTID = "" }

    /**
     * Resets the globals that MainActivity and the splash state use, so later tests start signed
     * out.
     */
    @After
    fun fresh() { Constant.FIRST_CREATE = true; Constant.AGENTID = null }

    /** The bottom bar switches Home / Recommend / Brand / Coupons / Mine, each tab kept as it was; search opens Search; the ranking menu opens Top with isTop=1. */
    @Test
    fun tabs() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fm = main.supportFragmentManager
        val ids = listOf(R.id.fragment_main_home, R.id.fragment_main_recommend, R.id.fragment_main_brand, R.id.fragment_main_quan, R.id.fragment_main_mine)
        val items = listOf(R.id.navigation_home, R.id.navigation_recommend, R.id.navigation_brand, R.id.navigation_quan, R.id.navigation_mine)
        val tabs = ids.map { fm.findFragmentById(it)!! }
        val views = tabs.map { it.view }
        val nav = main.findViewById<BottomNavigationView>(R.id.navigation)
        // A tab counts as shown when its fragment is not hidden.
        fun shown() = tabs.filterNot { it.isHidden }
        assertEquals(tabs.take(1), shown())
        // Visits every other tab in order and then returns to Home.
        for (i in listOf(1, 2, 3, 4, 0)) {
            nav.selectedItemId = items[i]
            // Runs the fragment transaction that the selection queued.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf(tabs[i]), shown())
            assertEquals(i < 3, main.supportActionBar!!.isShowing)
        }
        // The same instances and views prove that tabs are hidden and shown, not recreated.
        assertEquals(tabs, ids.map { fm.findFragmentById(it) })
        assertEquals(views, tabs.map { it.view })
        val app = shadowOf(RuntimeEnvironment.getApplication())
        main.findViewById<View>(R.id.tv_main_search).performClick()
        assertEquals(SearchActivity::class.java.name, app.nextStartedActivity.component!!.className)
        shadowOf(main).clickMenuItem(R.id.action_ranking)
        val top = app.nextStartedActivity
        assertEquals(TopActivity::class.java.name to 1, top.component!!.className to top.getIntExtra("isTop", 0))
    }
}
