/*
 * Robolectric tests of the home tab, driven through the real MainActivity. Every test starts with
 * openHome, which builds MainActivity, finds HomeFragment, runs the main looper 600 ms and waits
 * until the first child page has products. The tests then select tabs, click rows, fling the list,
 * fake touch gestures and post RxBus events. They check the intents that were started, the product
 * lists, the paging state and which views are visible. The private helpers share the lateinit home
 * field, so openHome must run before any of them.
 */
package com.elrolio.sale

import android.content.Intent
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.elrolio.sale.adapter.HomeAdPagerAdapter
import com.elrolio.sale.bean.AdHbInfo
import com.elrolio.sale.bean.Banner
import com.elrolio.sale.bean.Product
import com.elrolio.sale.module.Constant
import com.elrolio.sale.module.RxBus
import com.elrolio.sale.util.CommonUtil
import com.elrolio.sale.base.BaseEvent
import com.elrolio.sale.views.EmptyView
import com.elrolio.sale.views.LoadMoreSwipeRefreshLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Constant.FIRST_CREATE is global state, and MainActivity's start-up reads it through the code
 * under test.
 */
class HomeTest : AppTest() {
    /**
     * Set only by openHome; any helper that reads it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var home: HomeFragment

    @Before @After
    fun fresh() { Constant.FIRST_CREATE = true }

    /**
     * Moves the main looper's clock on by ms and runs every task that falls due by then; scrolls,
     * posted loads and animations only advance through this call.
     */
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Takes the oldest started intent not yet read. If nothing was started, the null fails at the
     * non-null return type.
     */
    private fun next(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /**
     * The click must start its activity synchronously, because nothing runs the looper between the
     * click and the read.
     */
    private fun opens(v: View): Intent { v.performClick(); return next() }

    private fun pager() = home.view!!.findViewById<ViewPager>(R.id.viewpager_home)

    /**
     * Reads the child fragment that the pager's adapter returns for page i; the cast fails if that
     * page is not a HomeChildFragment.
     */
    private fun page(i: Int) = (pager().adapter as FragmentPagerAdapter).getItem(i) as HomeChildFragment

    /** MainActivity opened as the splash opens it, its Home tab's first page loaded. */
    private fun openHome(): HomeChildFragment {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home = main.supportFragmentManager.findFragmentById(R.id.fragment_main_home) as HomeFragment
        later(600)
        // The 600 ms run of the looper lets delayed work posted during setup begin the first
        // page's load before the test waits for its products.
        return page(0).also { p -> Shop.waitFor { p.productList.isNotEmpty() } }
    }

    private fun HomeChildFragment.list() = view!!.findViewById<RecyclerView>(R.id.recyclerview_child_home)

    private fun HomeChildFragment.swipe() = view!!.findViewById<LoadMoreSwipeRefreshLayout>(R.id.swiperefreshlayout_child_home)

    /** The row at [p] of the list, scrolled into view. */
    private fun RecyclerView.at(p: Int): View {
        // findViewHolderForAdapterPosition returns null until a layout pass has placed the row, so
        // 100 ms of looper time runs that pass after the scroll; the !! fails if the row is still
        // absent.
        scrollToPosition(p)
        later(100)
        return findViewHolderForAdapterPosition(p)!!.itemView
    }

    private fun HomeChildFragment.reload(action: () -> Unit) {
        action()
        // Also waiting for !isRefreshing keeps the old list from passing the check before the new
        // load has finished.
        Shop.waitFor { productList.isNotEmpty() && !swipe().isRefreshing }
    }

    /** One page per category tab; a tab loads its category; the red-packet icon shows, shakes every 5 s, opens its page. */
    @Test
    fun categories() {
        val first = openHome()
        // a category event lists that category alone
        RxBus.post(BaseEvent(Constant.TAG_PRODUCT_CATEGORY, "2"))
        Shop.waitFor { first.productList.isNotEmpty() }
        // distinct() collapses the cids, so a single-element list means that every product belongs
        // to category 2.
        assertEquals(listOf("2"), first.productList.map { it.cid }.distinct())
        val tabs = home.view!!.findViewById<TabLayout>(R.id.tablayout_home)
        // the indicator's margin is in dp: 20 dp at 1.5x is 30 px
        CommonUtil.setIndicator(home.context!!.createConfigurationContext(Configuration().apply { densityDpi = 240 }), tabs, 20f)
        // The margin is read from the first tab view inside the TabLayout's tab strip.
        assertEquals(30, ((tabs.getChildAt(0) as ViewGroup).getChildAt(0).layoutParams as LinearLayout.LayoutParams).leftMargin)
        val names = home.resources.getStringArray(R.array.category).toList()
        assertEquals(names, (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        assertEquals(names.size, pager().adapter!!.count)
        tabs.getTabAt(3)!!.select()
        // Selecting a tab must move the pager to the same index.
        assertEquals(3, pager().currentItem)
        val p = page(3)
        Shop.waitFor { p.productList.isNotEmpty() }
        assertEquals(listOf("3"), p.productList.map { it.cid }.distinct())
        val icon = home.view!!.findViewById<ImageView>(R.id.iv_home_checkin)
        // The animation has to be running and the icon's image loaded before sampling its start
        // times.
        Shop.waitFor { home.anim?.hasStarted() == true && icon.drawable != null }
        // 121 samples taken 100 ms apart cover about 12.1 s; each sample records the animation's
        // current startTime, so distinct values mark restarts.
        val starts = (0..120).map { later(100); home.anim!!.startTime }.distinct()
        // With 12.1 s sampled, a period of 5 to 7 s gives at least two starts. The 7000 upper
        // bound leaves room for the 100 ms sampling step and scheduling delay.
        assertTrue(starts.size > 1 && starts.zipWithNext { a, b -> b - a }.all { it in 5000..7000 })
        assertEquals("http://app.example/api/guide", opens(icon).getStringExtra("url"))
        // a red packet without a link opens Web with no url
        AdHbInfoListener(home).Next(AdHbInfo(listOf(Banner())))
        assertEquals(null, opens(icon).getStringExtra("url"))
    }

    /** Each home module opens the screen and filter its code names. */
    @Test
    fun modules() {
        val rv = openHome().list()
        val banner = rv.at(0).findViewById<ViewPager>(R.id.viewpager_header_home)
        // Two adapter pages are not enough, because the child views must exist before they are
        // clicked.
        Shop.waitFor { banner.adapter?.count == 2 && banner.childCount == 2 }
        // Takes topicid from the query string: "topicid=31&page=2" gives "31".
        assertEquals("31", (banner.adapter as HomeAdPagerAdapter).getTopicId("http://app.example/api/topicitemlist?topicid=31&page=2"))
        // Sorting by target class fixes the order whatever order the pager lays its children out
        // in.
        val ads = (0..1).map { opens((banner.getChildAt(it) as ViewGroup).getChildAt(0)) }.sortedBy { it.component!!.className }
        assertEquals("33", (ads[0].getSerializableExtra("banner") as Banner).ID)
        assertEquals("AD", ads[0].getStringExtra("type"))
        assertEquals(WebActivity::class.java.name, ads[1].component!!.className)
        assertEquals("http://app.example/api/guide", ads[1].getStringExtra("url"))
        val shortcuts = rv.at(1)
        // Clicks the checked shortcut and turns its extras into a map, so the assertEquals calls
        // below also prove that no other extra is present.
        fun short(id: Int, word: String) = opens(shortcut(shortcuts, id, word)).extras!!.let { e -> e.keySet().associateWith { e[it] } }
        // The value types matter: price is a Double here, while quanprice below is an Int.
        assertEquals(mapOf("price" to 1.0), short(R.id.iv_1, "1元"))
        assertEquals(mapOf("price" to 9.9), short(R.id.iv_99, "9.9"))
        assertEquals(mapOf("price" to 19.9), short(R.id.iv_199, "19.9"))
        assertEquals(mapOf("quanprice" to 1), short(R.id.iv_100, "100元券"))
        assertEquals(mapOf("topicid" to "33", "type" to "topic"), short(R.id.iv_zt, "专题"))
        val low = rv.at(2)
        assertEquals("超值特惠", low.findViewById<TextView>(R.id.tv_header_low_price_title).text)
        val topic = opens(low.findViewById(R.id.layout_header_home_low_price))
        assertEquals("10" to "topic", (topic.getSerializableExtra("banner") as Banner).ID to topic.getStringExtra("type"))
        assertEquals(GoodsInfoActivity::class.java.name, opens(low.findViewById(R.id.iv_header_low_price_icon1)).component!!.className)
        val hot = rv.at(3)
        val grid = hot.findViewById<RecyclerView>(R.id.recyclerview_header_hot_category)
        assertEquals(8, grid.adapter.itemCount)
        val cat = opens(grid.getChildAt(1))
        // isHot defaults to 0 here, so reading 1 proves the grid sets it.
        assertEquals("2" to 1, (cat.getSerializableExtra("banner") as Banner).ID to cat.getIntExtra("isHot", 0))
        assertEquals("数码", hot.findViewById<TextView>(R.id.tv_header_hot_category_total2).text)
        assertEquals("10", (opens(hot.findViewById(R.id.tv_header_hot_category_total2)).getSerializableExtra("banner") as Banner).ID)
        val ad2 = opens(rv.at(4).findViewById(R.id.iv_header_ad_1))
        assertEquals("32" to "AD", (ad2.getSerializableExtra("banner") as Banner).ID to ad2.getStringExtra("type"))
        val top = rv.at(5).findViewById<RecyclerView>(R.id.recyclerview_header_top_sales)
        // Index 0 of the top-sales strip is the entry that opens the full ranking, and index 1 is
        // a product carrying istop100 "1".
        assertEquals(1, opens(top.getChildAt(0)).getIntExtra("isTop", 0))
        assertEquals("1", (opens(top.getChildAt(1)).getSerializableExtra("product") as Product).istop100)
    }

    /** Home's list and its paging rules: sort tabs, price ranges, all; load more by page, "no more", the page lock after an empty page; pull to refresh without duplicates; refresh after sign-in; a product opens GoodsInfo; after the end, a sort or the price toggle lists from page 1 and pages on. */
    @Test
    fun products() {
        val p = openHome()
        val rv = p.list()
        // Rows 0 to 5 are the header modules checked in modules(), and row 6 is the category
        // header with the sort tabs.
        val head = rv.at(6)
        val total = head.findViewById<TextView>(R.id.tv_header_category_total)
        assertEquals("36件好货", total.text.toString())
        val sorts = head.findViewById<TabLayout>(R.id.tablayout_header_category_total)
        // Parses each product's string field as a number; a null field fails at the !!.
        fun by(k: (Product) -> String?) = p.productList.map { k(it)!!.toDouble() }
        fun desc(k: (Product) -> String?) = by(k).let { assertEquals(it.sortedDescending(), it) }
        fun sort(i: Int) = p.reload { sorts.getTabAt(i)!!.select() }
        sort(1); desc { it.degree }
        sort(2); desc { it.sales_num }
        // Tab 3 sorts by price ascending the first time it is selected, and selecting it again
        // reverses the order.
        sort(3); by { it.price }.let { assertEquals(it.sorted(), it) }
        sort(3); desc { it.price }
        // Tab 4 is a price range: 8 products, each priced 10 or less.
        sort(4); assertEquals("8件好货", total.text.toString()); assertTrue(by { it.price }.all { it <= 10 })
        sort(8); assertEquals("36件好货", total.text.toString()); desc { it.price }
        sort(0); desc { it.views }
        // The huge scroll reaches the list's end, and 2.5 s of looper time lets the scroll settle
        // and the load-more request start.
        fun fling() { rv.smoothScrollBy(0, 100000); later(2500) }
        fling()
        Shop.waitFor { p.productList.size == 36 }
        assertEquals(2, p.page)
        fling()
        // An empty next page shows the "no more" toast and does not add rows.
        Shop.waitFor { ShadowToast.shownToastCount() == 1 }
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast())
        fling()
        Shop.waitFor { ShadowToast.shownToastCount() == 2 }
        // A third fling shows a second toast, and page now reads 3.
        assertEquals(3, p.page)
        rv.scrollToPosition(0)
        later(100)
        val t = SystemClock.uptimeMillis()
        // All events carry the same time t, moving the finger down from y 10 to 400 so that the
        // drag passes the refresh trigger distance.
        for ((a, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_UP to 400f))
            p.swipe().dispatchTouchEvent(MotionEvent.obtain(t, t, a, 100f, y, 0))
        assertTrue(p.swipe().isRefreshing)
        // Robolectric draws nothing, so the spinner's end of animation, which calls the listener, is played here.
        p.reload { (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(p.swipe()) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        // Refresh resets page to 1, and the count stays at 36 instead of growing by the reloaded
        // rows.
        assertEquals(1 to 36, p.page to p.productList.size)
        RxBus.post(BaseEvent(Constant.TAG_LOGIN_SUCCESS))
        // A login-success event alone starts a refresh of the list.
        assertTrue(p.swipe().isRefreshing)
        p.reload { }
        // Row 7 is the first product, after the seven header rows.
        val goods = opens(rv.at(7))
        assertEquals(GoodsInfoActivity::class.java.name, goods.component!!.className)
        assertEquals(p.productList[0], goods.getSerializableExtra("product"))
        ShadowToast.reset()
        fling()
        // Waiting for isLock to clear ensures the next fling is not ignored.
        Shop.waitFor { p.page == 2 && !p.isLock }
        fling()
        noMore()
        // A sort after reaching the end lists from page 1 again, 20 rows.
        sort(3); assertEquals(1 to 20, p.page to p.productList.size)
        fling()
        Shop.waitFor { p.productList.size == 36 }
        ShadowToast.reset()
        fling()
        noMore()
        // The second sort(3) toggles the order back, so the list is now descending by price.
        sort(3); assertEquals(1 to 20, p.page to p.productList.size); desc { it.price }
    }

    /** EmptyView on the home pages: loading while nothing is listed, then the list; no data only with nothing listed; no network wins. */
    @Test
    fun emptyView() {
        openHome()
        val tabs = home.view!!.findViewById<TabLayout>(R.id.tablayout_home)
        // Gives the visibility of the list, the loading bar, the no-data text and the no-network
        // text, in that order. isShown also needs every ancestor to be visible.
        fun HomeChildFragment.shows() = view!!.findViewById<EmptyView>(R.id.emptyview_child_home).let { e ->
            listOf(swipe(), e.findViewById(R.id.pb_empty_view_loading), e.findViewById(R.id.tv_empty_view_no_data),
                    e.findViewById<View>(R.id.tv_empty_view_no_network)).map { it.isShown }
        }
        tabs.getTabAt(2)!!.select()
        val p = page(2)
        // Right after its tab is selected, the page's list is still empty, so only the loading bar
        // shows.
        assertEquals(listOf(false, true, false, false), p.shows())
        Shop.waitFor { p.productList.isNotEmpty() }
        assertEquals(listOf(true, false, false, false), p.shows())
        // noData with products already listed leaves the list in place.
        p.noData()
        assertEquals(listOf(true, false, false, false), p.shows())
        // Page 9 has listed nothing, so noData shows the no-data text.
        page(9).noData()
        assertEquals(listOf(false, false, true, false), page(9).shows())
        // With no active network, the newly selected page 4 shows the no-network text.
        shadowOf(p.context!!.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        tabs.getTabAt(4)!!.select()
        assertEquals(listOf(false, false, false, true), page(4).shows())
        // Without a network, noData still shows no network rather than no data.
        page(9).noData()
        assertEquals(listOf(false, false, false, true), page(9).shows())
    }

    /** LoadMoreSwipeRefreshLayout on the home list: setCanLoad adds or drops the footer; setLoading only when it can load and is not refreshing; refreshing is ignored while loading. */
    @Test
    fun loadMoreRules() {
        val p = openHome()
        val s = p.swipe()
        // The list's items are seven header rows, the products and the footers, so the remainder
        // counts footers.
        fun footers() = p.list().adapter.itemCount - 7 - p.productList.size
        // a first page that overflows the list keeps its footer
        assertEquals(1, footers())
        s.setCanLoad(false)
        assertEquals(0, footers())
        // setLoading(true) is refused while loading is disabled, so no footer appears.
        s.setLoading(true)
        assertEquals(0, footers())
        s.isRefreshing = true
        assertTrue(s.isRefreshing)
        s.setCanLoad(true)
        assertEquals(1, footers())
        // No load ever started, so ending one leaves the footer that setCanLoad added.
        s.setLoading(false)
        assertEquals(1, footers())
        s.isRefreshing = false
        s.setLoading(true)
        assertEquals(1, footers())
        s.isRefreshing = true
        // While loading, a request to refresh is ignored.
        assertFalse(s.isRefreshing)
        s.setLoading(false)
        // Ending the load that did start removes the footer.
        assertEquals(0, footers())
        // a new load type takes the shown footer away; the next load shows the new one
        s.setCanLoad(true)
        s.setLoadType(LoadMoreSwipeRefreshLayout.LoadType.MANUAL_LOAD)
        assertEquals(0, footers())
    }
}
