/*
 * Tests the goods detail screen. A Product extra fills the header views and a recommended list of
 * 19 rows, which loading more does not grow. The coupon and price rows both open WebActivity with
 * the same product. A new intent swaps the shown product in place.
 */
package com.elrolio.sale

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import com.elrolio.sale.bean.Product
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class GoodsTest : AfterSplashTest() {
    /** GoodsInfo shows the product and recommended products (load more); share; coupon and buy open Web with it. */
    @Test
    fun goodsInfo() {
        // istmall 1 selects the first price label asserted below, and 0 selects the second.
        // org_price follows that label after two spaces and ¥.
        val p = Product(ID = "15", d_title = "补水保湿面膜10片", org_price = "39.9", price = "9.9", quan_price = "30", sales_num = "30200", istmall = "1")
        val a = open(GoodsInfoActivity::class.java, "product" to p)
        val rv = a.findViewById<RecyclerView>(R.id.recyclerview_child_home)
        Shop.waitFor { rows(rv) == 19 }
        assertEquals(listOf(p.d_title, "天猫价  ¥39.9", "¥9.9", "月销 30200", "30元优惠券"),
                listOf(R.id.tv_title, R.id.tv_orig, R.id.price, R.id.tv_sales, R.id.tv_quan_price).map { a.findViewById<View>(it).text(it) })
        assertEquals("智能手表", row(rv, 2).text(R.id.tv_item_brand_product_title))
        more(rv)
        noMore()
        assertEquals(19, rows(rv))
        for (id in listOf(R.id.ll_quan, R.id.ll_orig)) {
            a.findViewById<View>(id).performClick()
            // The class name and the product extra are compared together as one pair, so both must
            // match.
            started().let { assertEquals(WebActivity::class.java.name to p, it.component!!.className to it.getSerializableExtra("product")) }
        }
        a.findViewById<View>(R.id.iv_share).performClick()
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast())
        // a new intent with another product shows that product, its headers once
        val q = p.copy(ID = "16", d_title = "纯棉四件套", org_price = "199", istmall = "0")
        // After newIntent the headers show q, yet the row count stays 19, so the list is not
        // appended a second time.
        screens.last().newIntent(Intent(a, GoodsInfoActivity::class.java).putExtra("product", q))
        rv.scrollToPosition(0)
        idle()
        assertEquals(listOf(q.d_title, "淘宝价  ¥199"), listOf(R.id.tv_title, R.id.tv_orig).map { a.findViewById<View>(it).text(it) })
        assertTrue(a.findViewById<View>(R.id.tv_title).isShown)
        assertEquals(19, rows(rv))
    }
}
