/*
 * Robolectric tests that open WebActivity with either a url or a Product extra and check what it
 * loads, shows and starts. Each test builds the activity through web(). It reads an item's view
 * count through views() before and after an action, then polls with Shop.waitFor until the count
 * rises. The @After hook calls resetSignIn, because product() leaves Constant.PHONE set.
 */
package com.elrolio.sale

import android.content.Intent
import android.view.View
import com.elrolio.sale.bean.Product
import com.elrolio.sale.bean.ProductInfo
import com.elrolio.sale.module.Constant
import com.elrolio.sale.module.HttpRequests
import com.elrolio.sale.presenter.WebviewPresenter
import kotlinx.android.synthetic.main.activity_web.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class WebTest : AppTest() {
    @After
    fun reset() = resetSignIn()

    /**
     * Builds WebActivity with one Intent extra, runs it through setup() to the resumed state, and
     * returns the activity rather than the controller.
     */
    private fun web(key: String, value: java.io.Serializable) = Robolectric.buildActivity(WebActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), WebActivity::class.java).putExtra(key, value)).setup().get()

    /**
     * Asks the shop for the item with this ID and returns its views count; the !! makes the test
     * fail when data or views is missing.
     */
    private fun views(id: String) = callShop<ProductInfo> { HttpRequests.getQuanLink(it, id, "") }.data!!.views!!.toInt()

    /** A url opens in the WebView with its loading bar; the share menu shares; getQuanLink opens the item's trade page and posts itemcount. */
    @Test
    fun url() {
        val url = "http://app.example/api/guide"
        val a = web("url", url)
        val w = shadowOf(a.webview_web)
        assertEquals(url, w.lastLoadedUrl)
        w.webViewClient.onPageStarted(a.webview_web, url, null)
        assertEquals(View.VISIBLE, a.pb_web_loading.visibility)
        // A progress of 70 is already enough to hide the loading bar.
        w.webChromeClient.onProgressChanged(a.webview_web, 70)
        assertEquals(View.GONE, a.pb_web_loading.visibility)
        // The share menu ends in the failure toast, since no share client app exists here.
        shadowOf(a).clickMenuItem(R.id.action_share)
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast())
        // Taken before getQuanLink so that the last wait proves the call posted itemcount.
        val before = views("7")
        // 560007 is item 7's goodsid, so the page awaited next is /show/7.
        WebviewPresenter(a).getQuanLink("560007", "")
        Shop.waitFor { w.lastLoadedUrl == "http://app.shop.example/show/7" }
        Shop.waitFor { views("7") > before }
    }

    /** A product needs a signed-in user, else Login opens; signed in, its trade page opens and itemcount is posted. */
    @Test
    fun product() {
        val p = Product(ID = "5", quan_link = "http://app.shop.example/show/5")
        val out = web("product", p)
        // With no user signed in, the activity starts Login and finishes itself.
        assertEquals(LoginActivity::class.java.name, shadowOf(out).nextStartedActivity.component!!.className)
        assertTrue(out.isFinishing)
        Constant.PHONE = "13800000001"
        val before = views("5")
        // A second activity is needed, because the first one is already finishing.
        val a = web("product", p)
        assertEquals(p.quan_link, shadowOf(a.webview_web).lastLoadedUrl)
        Shop.waitFor { views("5") > before }
    }
}
