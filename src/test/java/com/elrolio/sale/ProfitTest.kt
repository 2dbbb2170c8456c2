/*
 * Drives ProfitActivity for user 10001 against the shop server through its three period pages, and
 * checks each page's estimate against the orders below, the overall total, the dialog count and a
 * group's fold and unfold. Pages are created on their own schedule, so each one is found by its
 * header text through page() and waited for with Shop.waitFor before its values are read. The
 * expected amounts are worked out from order ages relative to today, so the checks hold whatever
 * the current date is.
 */
package com.elrolio.sale

import android.content.Intent
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.TextView
import com.elrolio.sale.util.PreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

class ProfitTest : AppTest() {
    /** Opened on a page, then switched by tab, today / this month / last month each show their own period from incomeprofile, asked once; groups fold and unfold. */
    @Test
    fun profitPages() {
        val app = RuntimeEnvironment.getApplication()
        PreferencesUtil.saveData(app, "user_id", "10001")
        // The extra profit_num = 1 opens the activity on index 1 of the periods below, the
        // this-month page.
        val a = Robolectric.buildActivity(ProfitActivity::class.java, Intent(app, ProfitActivity::class.java).putExtra("profit_num", 1)).setup().get()
        val vp = a.findViewById<ViewPager>(R.id.vp_profit)
        val tabs = a.findViewById<TabLayout>(R.id.tablayout_activity_profit)
        val now = LocalDate.now()
        // user 10001's orders in shop-data.json: days ago to amount
        val orders = mapOf(0L to 17, 3L to 20, 10L to 3, 40L to 30)
        // Each page's period is a prefix of an ISO date: the whole date for today, and the first
        // seven characters (year and month) for this month and last month.
        val periods = listOf("今日" to now.toString(), "本月" to now.toString().take(7), "上月" to now.minusMonths(1).toString().take(7))
        // Index 1 comes first because the activity already opens on it; tabs 0 and 2 are then
        // reached only by switching.
        for (i in listOf(1, 0, 2)) {
            val (name, date) = periods[i]
            tabs.getTabAt(i)!!.select()
            Shop.waitFor { page(vp, name) != null }
            // An order counts when its date starts with the page's prefix. Today gives 17 (only
            // the 0-days-ago order). This month gives 17 plus each of 20 and 3 whose date still
            // falls in the current month, so it is 17, 37 or 40 depending on the day of the month.
            val income = orders.filterKeys { now.minusDays(it).toString().startsWith(date) }.values.sum()
            assertEquals("¥$income", page(vp, name)!!.findViewById<TextView>(R.id.tv_money_estimate).text.toString())
        }
        // The total takes all four orders, whatever the period: 17 + 20 + 3 + 30 = 70.
        assertEquals("¥70", a.findViewById<TextView>(R.id.tv_total_profit).text.toString())
        tabs.getTabAt(0)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        // Three dialogs, one per page loaded. Selecting today again after it has loaded shows no
        // fourth.
        assertEquals(3, ShadowDialog.getShownDialogs().size)
        val today = page(vp, "今日")!!
        assertEquals("¥5", today.findViewById<TextView>(R.id.tv_money_1).text.toString())
        assertEquals(View.GONE, today.findViewById<View>(R.id.tv_money_real).visibility)
        val arrow = today.findViewById<View>(R.id.iv_back_1)
        arrow.performClick()
        assertEquals(View.GONE, today.findViewById<View>(R.id.rl_group_1).visibility)
        // The first click hides the group and turns the arrow by 90 degrees; the second click
        // shows the group again.
        assertEquals(90f, arrow.rotation)
        arrow.performClick()
        assertEquals(View.VISIBLE, today.findViewById<View>(R.id.rl_group_1).visibility)
    }

    /**
     * Returns null while no pager child carries the header for name, which is what the wait loop
     * checks for.
     */
    private fun page(vp: ViewPager, name: String) = (0 until vp.childCount).map { vp.getChildAt(it) }
            .find { it.findViewById<TextView>(R.id.tv_text_estimate).text.toString() == name + "收益预估" }
}
