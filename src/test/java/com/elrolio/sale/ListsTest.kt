package com.elrolio.sale

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.elrolio.sale.bean.Banner
import com.elrolio.sale.module.Constant
import com.heaven7.adapter.AdapterManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.Serializable
import java.time.Duration

/** These tests start as after Splash, which sets the stored agent id ("" when none). Screens opened here are closed after. */
abstract class AfterSplashTest : AppTest() {
    private val agent = Constant.AGENTID
    val screens = ArrayList<ActivityController<*>>()

    @Before
    fun splash() {
        Constant.AGENTID = ""
        ShadowToast.reset()
    }

    @After
    fun restore() {
        screens.reversed().forEach { it.destroy() }
        Constant.AGENTID = agent
    }

    fun <T : Activity> open(cls: Class<T>, vararg extras: Pair<String, Any>): T =
            Robolectric.buildActivity(cls, Intent(RuntimeEnvironment.getApplication(), cls)
                    .apply { extras.forEach { putExtra(it.first, it.second as Serializable) } }).setup().also { screens += it }.get()
}

/** Runs the main looper [ms] on: a tab loads 500 ms after it shows. */
internal fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** The bottom navigation's [item] shows the tab fragment [id]; returns its view once it has loaded. */
internal fun MainActivity.tab(item: Int, id: Int): View {
    findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = item
    idle(600)
    return supportFragmentManager.findFragmentById(id)!!.view!!
}

/** A finished pull-to-refresh gesture: the layout calls its listener. */
internal fun pull(l: SwipeRefreshLayout) {
    l.isRefreshing = true
    (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(l)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    Shop.waitFor { !l.isRefreshing }
}

/** The user scrolls to the list's end and lets go: the load-more layout asks for the next page. */
internal fun more(rv: RecyclerView) {
    rv.scrollToPosition(rv.adapter!!.itemCount - 1)
    idle()
    rv.smoothScrollBy(0, 1)
    rv.stopScroll()
}

/** Waits for the "no more" toast. */
internal fun noMore() = Shop.waitFor { ShadowToast.getTextOfLatestToast() == "没有更多了" }

/** Rows of the list, without the load-more footer. */
internal fun rows(rv: RecyclerView) = rv.adapter!!.itemCount - (rv.adapter as AdapterManager.IHeaderFooterManager).footerSize

/** The row at [pos] as the list binds it. */
internal fun row(rv: RecyclerView, pos: Int): View {
    val a = rv.adapter!!
    return a.createViewHolder(rv, a.getItemViewType(pos)).also { a.bindViewHolder(it, pos) }.itemView
}

internal fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

/** The shortcut [id] in [v], checked to be drawn with a height and its [word] on it. */
internal fun shortcut(v: View, id: Int, word: String): View = v.findViewById<View>(id).also {
    assertTrue(it.height > 0)
    assertEquals(word, ((it.parent as ViewGroup).getChildAt(1) as TextView).text)
}

/** The screen the last action started, with its extras. */
internal fun started(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

internal fun Intent.banner() = getSerializableExtra("banner") as Banner

class ListsTest : AfterSplashTest() {
    private val main by lazy { open(MainActivity::class.java) }

    /** Recommend lists the topics; a topic opens Top with its banner; pull to refresh. */
    @Test
    fun recommend() {
        val v = main.tab(R.id.navigation_recommend, R.id.fragment_main_recommend)
        val rv = v.findViewById<RecyclerView>(R.id.recyclerview_recommend)
        Shop.waitFor { rv.adapter!!.itemCount == 5 }
        val r = row(rv, 4)
        assertEquals("热卖爆款" to "精选8件", r.text(R.id.tv_title) to r.text(R.id.tv_count))
        r.performClick()
        val i = started()
        assertEquals(TopActivity::class.java.name to "topic", i.component!!.className to i.getStringExtra("type"))
        assertEquals("9", i.banner().ID)
        pull(v.findViewById(R.id.swiperefreshlayout_recommend))
        assertEquals(5, rv.adapter!!.itemCount)
    }

    /** Brand shows the brands as a 5-column icon grid and as rows with 3 products; refresh, load more, open. */
    @Test
    fun brand() {
        val v = main.tab(R.id.navigation_brand, R.id.fragment_main_brand)
        val rv = v.findViewById<RecyclerView>(R.id.recyclerview_brand)
        Shop.waitFor { rows(rv) == 6 }
        val grid = v.findViewById<RecyclerView>(R.id.recyclerview_header_brand)
        assertEquals(5 to 5, grid.adapter!!.itemCount to (grid.layoutManager as GridLayoutManager).spanCount)
        val r = row(rv, 3)
        assertEquals("优品家居", r.text(R.id.tv_item_brand_name))
        assertEquals(3, r.findViewById<LinearLayout>(R.id.ll_brand_product).childCount)
        pull(v.findViewById(R.id.swiperefreshlayout_brand))
        more(rv)
        noMore()
        assertEquals(6, rows(rv))
        r.performClick()
        assertEquals("43", started().apply { assertEquals(BrandActivity::class.java.name, component!!.className) }.banner().ID)
    }

    /** BrandActivity lists the brand's products in two columns; refresh, load more, open one. */
    @Test
    fun brandActivity() {
        val a = open(BrandActivity::class.java, "banner" to Banner("43", null, "优品家居"))
        val rv = a.findViewById<RecyclerView>(R.id.recyclerview_brand)
        Shop.waitFor { rows(rv) == 4 }
        assertEquals("优品家居" to 2, a.tvTitle!!.text.toString() to (rv.layoutManager as GridLayoutManager).spanCount)
        val r = row(rv, 0)
        assertEquals("瑜伽垫加厚", r.text(R.id.tv_item_brand_product_title))
        pull(a.findViewById(R.id.swiperefreshlayout_brand))
        more(rv)
        noMore()
        assertEquals(4, rows(rv))
        r.performClick()
        assertEquals(GoodsInfoActivity::class.java.name, started().component!!.className)
    }

    /** Coupons lists coupon products with their count, the category grid and the shortcuts. */
    @Test
    fun coupons() {
        val v = main.tab(R.id.navigation_quan, R.id.fragment_main_quan)
        val rv = v.findViewById<RecyclerView>(R.id.recyclerview_child_home)
        Shop.waitFor { rows(rv) == 21 }
        assertEquals("共19张优惠券", v.text(R.id.tv_quan_count))
        val cats = v.findViewById<RecyclerView>(R.id.recyclerview_header_category)
        assertEquals(10, cats.adapter!!.itemCount)
        row(cats, 0).performClick()
        started().let { assertEquals(Banner("1", null, "女装") to 1, it.banner() to it.getIntExtra("isHot", 0)) }
        shortcut(v, R.id.iv_quan_sales, "100元券").performClick()
        assertEquals(1, started().getIntExtra("quanprice", 0))
        shortcut(v, R.id.iv_quan_hot, "热卖爆款").performClick()
        assertEquals("9", started().banner().ID)
        shortcut(v, R.id.iv_quan_low, "超值特惠").performClick()
        assertEquals("10", started().banner().ID)
        v.findViewById<View>(R.id.rl_search_quan).performClick()
        assertEquals(SearchActivity::class.java.name, started().component!!.className)
        v.findViewById<View>(R.id.tv_see).performClick()
        assertEquals("guide", started().getStringExtra("url").substringAfterLast('/'))
        pull(v.findViewById(R.id.swiperefreshlayout_child_home))
        more(rv)
        noMore()
        assertEquals(21, rows(rv))
    }

    /** BrandFragment2 (brand grid header plus products) and RecommendFragment2 (alternating rows) load when shown. */
    @Test
    fun hostedAlternatives() {
        fun host(f: Fragment): View {
            main.supportFragmentManager.beginTransaction().add(android.R.id.content, f).hide(f).commitNow()
            main.supportFragmentManager.beginTransaction().show(f).commitNow()
            idle(600)
            return f.view!!
        }
        val b = host(BrandFragment2())
        val rv = b.findViewById<RecyclerView>(R.id.recyclerview_brand)
        val grid = b.findViewById<RecyclerView>(R.id.recyclerview_header_brand)
        Shop.waitFor { rows(rv) == 18 && grid.adapter!!.itemCount == 5 }
        assertEquals("智能手表", row(rv, 1).text(R.id.tv_item_brand_product_title))
        val r = host(RecommendFragment2()).findViewById<RecyclerView>(R.id.recyclerview_recommend)
        Shop.waitFor { r.adapter!!.itemCount == 5 }
        assertEquals("数码潮品", row(r, 1).text(R.id.tv_item_recommend_2_title))
        assertEquals(6, row(r, 4).findViewById<RecyclerView>(R.id.recyclerview_item_recommend_1).adapter!!.itemCount)
    }
}
