package com.elrolio.sale

import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.elrolio.sale.bean.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class TopTest : AfterSplashTest() {
    private lateinit var top: TopActivity
    private val rv get() = top.findViewById<RecyclerView>(R.id.recyclerview_top)

    private fun start(vararg extras: Pair<String, Any>): TopActivity = open(TopActivity::class.java, *extras).also { top = it }

    /** Waits for [n] products ("n件好货" above them); returns the first one's title and price. */
    private fun shown(n: Int): Pair<String, String>? {
        Shop.waitFor { top.findViewById<TextView>(R.id.tv_header_category_total)?.text.toString() == "${n}件好货" && rows(rv) == minOf(n, 20) + 1 }
        return if (n == 0) null else row(rv, 1).let { it.text(R.id.tv_item_product_title) to it.text(R.id.tv_item_product_discount_price) }
    }

    /** Selects tab [i] of the sort and price tabs, scrolled back into view above the list. */
    private fun tab(i: Int) {
        rv.scrollToPosition(0)
        idle()
        top.findViewById<TabLayout>(R.id.tablayout_header_category_total).getTabAt(i)!!.select()
    }

    /** A keyword tag and the typed keyword open Top with that keyword; cancel closes Search. */
    @Test
    fun search() {
        val s = open(SearchActivity::class.java)
        s.findViewById<ViewGroup>(R.id.flowlayout).getChildAt(2).performClick()
        assertEquals("口红", started().getStringExtra("keyword"))
        val et = s.findViewById<EditText>(R.id.et_search)
        et.setText("耳机")
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        started().let { assertEquals(TopActivity::class.java.name to "耳机", it.component!!.className to it.getStringExtra("keyword")) }
        shadowOf(s).clickMenuItem(R.id.action_cancel)
        assertTrue(s.isFinishing)
    }

    /** Top lists what each caller's extras ask for, under the caller's title. */
    @Test
    fun top() {
        val ad = Banner(title = "居家好物", gotoX = "http://app.shop.example/api/topicitemlist?topicid=31")
        for ((extras, title, n, first) in listOf(
                Row(arrayOf("keyword" to "女"), "女", 6, "帆布鞋女"),
                Row(arrayOf("banner" to Banner("10", null, "数码"), "isHot" to 1), "数码", 4, "防摔手机壳"),
                Row(arrayOf("isTop" to 1), null, 16, "充电宝20000毫安"),
                Row(arrayOf("price" to 9.9), "9.9元专区", 8, "防摔手机壳"),
                Row(arrayOf("quanprice" to 1), "100元券", 6, "智能手表"),
                Row(arrayOf("topicid" to "33", "type" to "topic"), "专题", 6, "乳胶枕头一对"),
                Row(arrayOf("banner" to Banner("10", null, "超值特惠"), "type" to "topic"), "超值特惠", 7, "防摔手机壳"),
                Row(arrayOf("banner" to ad, "type" to "AD"), "居家好物", 5, "乳胶枕头一对"))) {
            start(*extras)
            assertEquals(first, shown(n)!!.first)
            if (title != null) assertEquals(title, top.tvTitle!!.text.toString())
        }
        pull(top.findViewById(R.id.swiperefreshlayout_top))
        assertEquals(6, rows(rv))
    }

    private data class Row(val extras: Array<Pair<String, Any>>, val title: String?, val n: Int, val first: String)

    /** The price tab sorts up, again down; range tabs filter by price; "all" drops the range; sales sorts by sales. */
    @Test
    fun sortAndPriceTabs() {
        start()
        shown(36)
        tab(3)
        assertEquals("收纳盒三件套" to "¥0.9", shown(36))
        tab(3)
        assertEquals("智能手表" to "¥799", shown(36))
        tab(4)
        assertEquals("¥9.9", shown(8)!!.second)
        tab(8)
        assertEquals("智能手表", shown(36)!!.first)
        tab(2)
        assertEquals("加厚抽纸24包", shown(36)!!.first)
    }

    /** An AD banner's tabs (its ID is not its topic) and a topic's tabs sort and filter that topic, and load more goes on from its url. */
    @Test
    fun topicTabs() {
        start("banner" to Banner("7001", title = "居家好物", gotoX = "http://app.shop.example/api/topicitemlist?topicid=31"), "type" to "AD")
        shown(5)
        tab(2)
        assertEquals("加厚抽纸24包", shown(5)!!.first)
        tab(3)
        assertEquals("收纳盒三件套" to "¥0.9", shown(5))
        tab(3)
        assertEquals("乳胶枕头一对" to "¥99", shown(5))
        tab(6)
        assertEquals("儿童保温杯" to "¥29", shown(3))
        ShadowToast.reset()
        more(rv)
        noMore()
        start("topicid" to "33", "type" to "topic")
        shown(6)
        tab(2)
        assertEquals("韩版宽松针织毛衣女", shown(6)!!.first)
    }

    /** Paging: the next page is appended; past the end "no more", and the page stays locked; a sort or the price toggle then lists from page 1 and pages on; refresh adds no duplicates. */
    @Test
    fun paging() {
        start()
        shown(36)
        more(rv)
        Shop.waitFor { rows(rv) == 37 }
        assertEquals("智能手表" to "哑光口红", row(rv, 1).text(R.id.tv_item_product_title) to row(rv, 21).text(R.id.tv_item_product_title))
        repeat(2) {
            ShadowToast.reset()
            more(rv)
            noMore()
        }
        assertEquals(3, top.page)
        tab(3)
        shown(36)
        more(rv)
        Shop.waitFor { rows(rv) == 37 }
        ShadowToast.reset()
        more(rv)
        noMore()
        tab(3)
        assertEquals("智能手表" to "¥799", shown(36))
        more(rv)
        Shop.waitFor { rows(rv) == 37 }
        pull(top.findViewById(R.id.swiperefreshlayout_top))
        assertEquals(37, rows(rv))
    }

    /** ProductPresenter: an error reply shows the no-data view; a reply ends the loading view; an empty first page shows no "no more". */
    @Test
    fun presenterPaths() {
        start("topicid" to "999", "type" to "topic")
        Shop.waitFor { top.findViewById<View>(R.id.tv_empty_view_no_data).visibility == View.VISIBLE }
        start("keyword" to "没有这种东西")
        shown(0)
        assertEquals(View.GONE, top.findViewById<View>(R.id.layout_empty_view_root).visibility)
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }
}
