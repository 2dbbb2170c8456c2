/*
 * Shows one WebView in one of two modes, chosen in initData by whether the launching intent
 * carries a "product" extra: a product's coupon page opened through the Alibaba trade SDK, or a
 * plain page loaded from the "url" extra. The product mode needs a non-blank Constant.PHONE,
 * otherwise it routes to LoginActivity, and getQuanLink repeats the same trade setup for a
 * ProductInfo delivered through the contract view. Both trade paths post the item ID to a count
 * endpoint on a background thread and may close the screen right away. A shared chrome client and
 * MyWebViewClient drive the toolbar title and the loading bar, and the share menu item builds its
 * text from the product field or, when it is null, from the current page.
 */
package com.elrolio.sale

import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.onekeyshare.OnekeyShareTheme

import com.alibaba.baichuan.android.trade.AlibcTrade
import com.alibaba.baichuan.android.trade.AlibcTradeSDK
import com.alibaba.baichuan.android.trade.model.AlibcShowParams
import com.alibaba.baichuan.android.trade.model.OpenType
import com.alibaba.baichuan.android.trade.page.AlibcPage
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.elrolio.sale.base.BaseActivity
import com.elrolio.sale.bean.Product
import com.elrolio.sale.bean.ProductInfo
import com.elrolio.sale.contract.WebviewContract
import com.elrolio.sale.module.Constant
import com.elrolio.sale.module.DemoTradeCallback
import com.elrolio.sale.presenter.WebviewPresenter
import com.elrolio.sale.util.CommonUtil
import com.elrolio.sale.util.NetUtil
import com.elrolio.sale.views.EmptyView

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.jetbrains.anko.uiThread

class WebActivity : BaseActivity(), WebviewContract.View {


    /**
     * Assigned only in the logged-in product branch of initData, so it stays null for URL pages
     * and for pages opened by getQuanLink, and showShare then falls back to the page's own title
     * and address.
     */
    private var product: Product? = null
    /**
     * Created on first access and handed out by getEmptyview; the image-save flow also uses it to
     * show and hide a processing dialog around the gallery insert.
     */
    val etView: EmptyView by lazy { EmptyView(this) }
    private val webviewPresenter: WebviewPresenter by lazy { WebviewPresenter(this) }

    override fun getEmptyview(): EmptyView {
        return etView
    }

    /**
     * A single instance serves both modes: the URL branch installs it on the WebView, and both
     * trade paths pass it to AlibcTrade.show, so title and progress handling match in every mode.
     */
    private val webChromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
            toolbar.title = title
        }

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // The bar is hidden once progress reaches 70, which is usually before onPageFinished,
            // and onPageStarted shows it again on the next navigation.
            if (newProgress >= 70) {

                findViewById<ProgressBar>(R.id.pb_web_loading).visibility = View.GONE
            }

        }
    }

    private inner class MyWebViewClient : WebViewClient() {


        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {

            super.shouldOverrideUrlLoading(view, request)

            // Returning false lets the WebView load every link itself, so navigation stays in this
            // screen and builds the history that onBackPressed walks back through.
            return false
        }


        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // The default handling cancels loading on certificate errors
            super.onReceivedSslError(view, handler, error)
        }

        override fun onLoadResource(view: WebView, url: String) {

            super.onLoadResource(view, url)
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {

            // Each new page load shows the bar again, including loads that follow links.
            findViewById<ProgressBar>(R.id.pb_web_loading).visibility = View.VISIBLE
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView, url: String) {
            findViewById<ProgressBar>(R.id.pb_web_loading).visibility = View.GONE
            super.onPageFinished(view, url)
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_web)

    }

    override fun initData() {
        // The local product shadows the field; it is only cast to Product once the login check
        // passes, and that cast throws if the extra holds another Serializable type.
        var url = intent.getStringExtra("url")
        var product = intent.getSerializableExtra("product")
        // JavaScript is enabled before branching, so both the trade page and a plain URL page run
        // scripts.
        findViewById<WebView>(R.id.webview_web).settings.javaScriptEnabled = true



        if (product != null) {// 直接跳到淘宝


            // 判断是否登陆
            if (Constant.PHONE.isNullOrBlank()) {
                startActivity<LoginActivity>()
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                // Because finish is overridden, this also destroys the WebView before any page has
                // been loaded into it.
                finish()

            } else {
                findViewById<ProgressBar>(R.id.pb_web_loading).visibility = View.VISIBLE
                this.product = product as Product
                AlibcTradeSDK.setForceH5(true)
                //quan_link
                val alibcBasePage = AlibcPage(this.product?.quan_link)

                val alibcShowParams = AlibcShowParams(OpenType.Native, false)
                val alibcTaokeParams = AlibcTaokeParams()
                alibcTaokeParams.subPid = "YOUR_TAOKE_PID"
                alibcTaokeParams.pid = "YOUR_TAOKE_PID"
                // TextUtils.isEmpty is true for both null and an empty string, and either case
                // uses the fixed adzone value.
                if (TextUtils.isEmpty(Constant.ADZONEID)){
                    alibcTaokeParams.adzoneid = "YOUR_ADZONE_ID"
                } else {
                    alibcTaokeParams.adzoneid = Constant.ADZONEID
                }

                val extraParams = HashMap<String ,Any>()
                extraParams.put("taokeAppkey","YOUR_TAOKE_APP_KEY")
                alibcTaokeParams.setExtraParams(extraParams)
                // This passes the same WebView and chrome client that the URL mode uses;
                // DemoTradeCallback receives the outcome of the trade flow.
                AlibcTrade.show(this, findViewById<WebView>(R.id.webview_web), null, webChromeClient, alibcBasePage, alibcShowParams, alibcTaokeParams, null, DemoTradeCallback())

                // The request goes out on a background thread because it is network I/O, and its
                // reply is ignored.
                doAsync {
                    val sendString = "id=" + this@WebActivity.product?.ID
                    NetUtil.queryStringForPost("http://shop.example/api/itemcount", sendString)
                }

                // Taobao app opens the page itself, so this screen is no longer needed
                if (OpenType.Native === OpenType.Native){
                    // When CommonUtil.isTaoBaoAppInstalled returns true, the screen closes
                    // immediately after show, and the overridden finish also destroys the WebView.
                    if (CommonUtil.isTaoBaoAppInstalled(this)){
                        finish()
                    }
                }
            }

        } else {
            System.out.println(" url " + url)
            // Wide viewport plus overview mode start the page scaled to fit the screen width, and
            // the zoom settings then let the user pinch in.
            findViewById<WebView>(R.id.webview_web).settings.builtInZoomControls = true
            findViewById<WebView>(R.id.webview_web).settings.useWideViewPort = true
            findViewById<WebView>(R.id.webview_web).settings.setSupportZoom(true)
            findViewById<WebView>(R.id.webview_web).settings.loadWithOverviewMode = true

            findViewById<WebView>(R.id.webview_web).loadUrl(url)
            findViewById<WebView>(R.id.webview_web).webChromeClient = webChromeClient

            findViewById<WebView>(R.id.webview_web).webViewClient = MyWebViewClient()

            // The image-saving long-press handler is attached only in URL mode.
            findViewById<WebView>(R.id.webview_web).setOnLongClickListener(onLongClickListener())

        }


    }

    /**
     * Always returns true, so every long press on the WebView is consumed, but the save dialog
     * appears only when the hit test finds an image or an image inside a link.
     */
    inner class onLongClickListener(): View.OnLongClickListener {
        override fun onLongClick(v: View?): Boolean {
            val result = findViewById<WebView>(R.id.webview_web).hitTestResult
            if (result.type == WebView.HitTestResult.IMAGE_TYPE ||
                    result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

                val builder = AlertDialog.Builder(this@WebActivity)
                builder.setTitle("提示")
                builder.setMessage("保存图片到本地")
                builder.setPositiveButton("确认", DialogInterface.OnClickListener { dialog, which ->

                    val url = result.extra

                    // Glide delivers the decoded bitmap through onResourceReady on the main
                    // thread; the gallery insert is then moved to a background thread, and
                    // uiThread returns to update the dialog and toast.
                    Glide.with(this@WebActivity).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(object: SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap , glideAnimation: GlideAnimation<in Bitmap>) {
                            etView.showProcessingDialog()
                            doAsync {
                                // The file name is the last path segment, so an address ending in
                                // "/img/a.jpg" gives "a.jpg".
                                val split = url.split("/")
                                val fileName = split[split.size -1]
                                // insertImage returns the new entry's URI string, or null when the
                                // insert fails, and that value decides which toast is shown.
                                val result = MediaStore.Images.Media.insertImage(applicationContext.contentResolver,
                                        resource , fileName, null)
                                applicationContext.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$url")))

                                uiThread {
                                    etView.hideProcessingDialog()
                                    if (!result.isNullOrBlank()) {
                                        toast("图片保存图库成功")
                                    } else {
                                        toast("图片保存失败")
                                    }
                                }

                            }

                        }
                    })
                })
                builder.setNegativeButton("取消", DialogInterface.OnClickListener { dialog, which ->

                })
                val dialog = builder.create()
                dialog.show()

            }
            return true
        }

    }

    /**
     * Runs the same trade setup as the product branch of initData, but it reads the link and ID
     * from t.data, skips the login check and leaves the product field null.
     */
    override fun getQuanLink(t: ProductInfo) {

        AlibcTradeSDK.setForceH5(true)
        //quan_link
        val alibcBasePage = AlibcPage(t.data?.quan_link)

        val alibcShowParams = AlibcShowParams(OpenType.Native, false)
        val alibcTaokeParams = AlibcTaokeParams()
        alibcTaokeParams.subPid = "YOUR_TAOKE_PID"
        alibcTaokeParams.pid = "YOUR_TAOKE_PID"
        if (TextUtils.isEmpty(Constant.ADZONEID)){
            alibcTaokeParams.adzoneid = "YOUR_ADZONE_ID"
        } else {
            alibcTaokeParams.adzoneid = Constant.ADZONEID
        }

        val extraParams = HashMap<String ,Any>()
        extraParams.put("taokeAppkey","YOUR_TAOKE_APP_KEY")
        alibcTaokeParams.setExtraParams(extraParams)
        AlibcTrade.show(this, findViewById<WebView>(R.id.webview_web), null, webChromeClient, alibcBasePage, alibcShowParams, alibcTaokeParams, null, DemoTradeCallback())

        doAsync {
            val sendString = "id=" + t.data?.ID
            NetUtil.queryStringForPost("http://shop.example/api/itemcount", sendString)
        }

        // Taobao app opens the page itself, so this screen is no longer needed
        if (OpenType.Native === OpenType.Native){
            if (CommonUtil.isTaoBaoAppInstalled(this)){
                finish()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.web, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        when (item.itemId) {
            R.id.action_share -> {


                // Share text comes from product; a page opened by URL shares its own title and
                // address.
                showShare(this, null, true)
                // Passing null for the platform lets the user pick one, and true keeps the edit
                // box visible.
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * 关闭 Activity 的方法
     */
    override fun finish() {
        super.finish()
        // The WebView is destroyed after super.finish, so this also happens on the early exits in
        // initData and getQuanLink and on a back press with no history left.
        findViewById<WebView>(R.id.webview_web).destroy()
    }

    override fun onBackPressed() {

        // Back steps through the WebView's own history first and leaves the screen only when that
        // history is empty.
        if (findViewById<WebView>(R.id.webview_web).canGoBack()) {
            findViewById<WebView>(R.id.webview_web).goBack()
        } else {

            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // The trade SDK is torn down before the base class finishes destroying the activity.
        AlibcTradeSDK.destory();
        super.onDestroy()
    }

    public fun showShare(context: Context, platformToShare: String?, showContentEdit: Boolean) {

        val oks = OnekeyShare()

        oks.apply {
            //使无编辑框
            setSilent(!showContentEdit)
            // With no platform given, the share sheet lets the user choose one.
            if (platformToShare != null) {
                setPlatform(platformToShare)
            }

            setTheme(OnekeyShareTheme.CLASSIC)

            // 令编辑页面显示为Dialog模式
            oks.setDialogMode()

            // 在自动授权时可以禁用SSO方式
            oks.disableSSOWhenAuthorize()

        }

        val page = findViewById<WebView>(R.id.webview_web)
        // A product links to the shop's show page for its ID with Constant.AGENTID as the agentid
        // query; without a product the link is the WebView's current URL.
        val link = if (product == null) page.url else "http://shop.example/" + "show/" + product?.ID+"?agentid=${Constant.AGENTID}"
        oks.apply {

            setTitle(product?.d_title ?: page.title)
            setTitleUrl(link)
            // For org_price 30, quan_price 10 and price 20 the text starts "原价30元 券价10元 券后价20元 ",
            // followed by introduce.
            setText(if (product == null) page.title else "原价" + product?.org_price + "元 券价" + product?.quan_price + "元 券后价" + product?.price + "元 " + product?.introduce)


            // For URL pages product is null, so no image URL is set.
            setImageUrl(product?.pic)

            setUrl(link)

            setComment("分享")

            setSite(getString(R.string.app_name))

            setSiteUrl(link)

            setVenueName(getString(R.string.app_name))
            setVenueDescription("")
        }

        oks.show(context)
    }


}
