/*
 * Shows one product's details, taken from the "product" Serializable extra, above a two-column
 * grid of recommended products that ProductPresenter loads page by page. initData fills a header
 * view from that product and wires the buttons, the refresh and load-more listeners, and the first
 * request. The presenter answers through getProduct or noData; both stop the swipe indicators, and
 * getProduct merges the new items into productList. The page counter and isLock coordinate paging:
 * a page advance sets the lock, and only a non-empty result clears it. Tapping a recommendation
 * opens another GoodsInfoActivity, the price and coupon areas open WebActivity, and sharing goes
 * through an OnekeyShare dialog.
 */
package com.elrolio.sale

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.onekeyshare.OnekeyShareTheme

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.heaven7.adapter.QuickRecycleViewAdapter
import com.heaven7.adapter.RecyclerViewUtils
import com.heaven7.core.util.ViewHelper
import com.elrolio.sale.base.BaseActivity
import com.elrolio.sale.bean.Banner
import com.elrolio.sale.bean.Home
import com.elrolio.sale.bean.Product
import com.elrolio.sale.bean.ProductData
import com.elrolio.sale.contract.ProductContract
import com.elrolio.sale.module.Constant
import com.elrolio.sale.module.GridDividerItemDecoration
import com.elrolio.sale.presenter.ProductPresenter
import com.elrolio.sale.views.EmptyView
import com.elrolio.sale.views.LoadMoreSwipeRefreshLayout
import com.elrolio.sale.views.PriceTextView
import com.elrolio.sale.views.SquareImageView

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * 商品详情
 */
class GoodsInfoActivity : BaseActivity(), ProductContract.View {
    /**
     * Private and never reassigned, so every product request passes null here.
     */
    private var categoryId: String? = null
    /**
     * Set only by initData from the intent extra; the click handlers, the header and showShare all
     * read it.
     */
    private var product : Product?=null
    /**
     * Built on first use, with this activity as the view that receives getProduct and noData
     * callbacks.
     */
    private val productPresenter: ProductPresenter by lazy {
        ProductPresenter(this)
    }

    /**
     * sort, orderBy and isBrand are passed unchanged to every getProduct call; nothing in this
     * class reassigns them.
     */
    private var sort: String? = null
    private var orderBy : String? = "ID"
    private var isBrand : Int? = 1

    /**
     * Backing list for the adapter. getProduct replaces it with a new deduplicated list, so it is
     * passed to the adapter again after each merge.
     */
    var productList: MutableList<Product> = mutableListOf()

    /**
     * Inflated with no parent because the adapter adds it as a header row and so places it itself.
     */
    private val header_info: View by lazy {
        LayoutInflater.from(this).inflate(R.layout.goodsinfo_top, null)
    }
    private val header_tuijian_text: View by lazy {
        LayoutInflater.from(this).inflate(R.layout.quan_header_tuijian_other, null)
    }

    /**
     * Each Product becomes one grid cell. A header is added here only when productList is empty,
     * so an initData rerun from onNewIntent does not duplicate it.
     */
    private val productAdapter: QuickRecycleViewAdapter<Product> by lazy {
        object :
                QuickRecycleViewAdapter<Product>(R.layout.item_brand_product, productList) {
            override fun onBindData(context: Context?, position: Int, item: Product?, itemLayoutId: Int, helper: ViewHelper?) {
                Glide.with(this@GoodsInfoActivity)
                        .load(item?.pic)
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.empty_placeholder)
                        .crossFade(500)
                        .thumbnail(0.1f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(helper?.getView<ImageView>(R.id.iv_item_brand_product_icon))

                // ORs the strike-through flag into the paint instead of replacing the flags, so
                // other flags survive. Repeating it on a recycled view changes nothing.
                helper?.getView<TextView>(R.id.tv_item_brand_product_tb_price)?.paint?.let { it.flags = it.flags or Paint.STRIKE_THRU_TEXT_FLAG }
                helper?.getView<TextView>(R.id.tv_item_brand_product_tb_price)?.setText(item?.org_price)
                // istmall equal to 1 picks the Tmall label and icon; null or any other value falls
                // back to the Taobao ones.
                helper?.setText(R.id.tv_item_brand_product_title, item?.d_title)?.setText(R.id.iv_item_brand_product_discount_price, "￥" + item?.price)?.setText(R.id.tv_item_brand_product_tb, if (item?.istmall?.toInt() == 1) getString(R.string.tmall_price) else getString(R.string.tb_price))?.setText(R.id.tv_item_brand_product_discount_card, getString(R.string.discount_card) + "${item?.quan_price}元")?.setImageResource(R.id.iv_item_brand_product_pic, if (item?.istmall?.toInt() == 1) R.drawable.tmall else R.drawable.taobao)
                helper?.setRootOnClickListener {
                    // finishActivity runs before the new page starts, so tapping a recommendation
                    // replaces this screen. item!! throws if the adapter bound a null item.
                    this@GoodsInfoActivity.finishActivity()
                    startActivity<GoodsInfoActivity>("product" to item!!)
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                }
            }
        }
    }


    override fun hideLoading() {
        super.hideLoading()
    }
    override fun hideProcessing() {
        super.hideProcessing()
    }

    override fun showProcessing() {
        super.showProcessing()
    }


    /**
     * Returns the empty view placed in this layout, for the base activity's empty and loading
     * states.
     */
    override fun getEmptyview(): EmptyView = findViewById<EmptyView>(R.id.emptyview_top)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_goodsinfo)
        // Hidden because the layout has its own back and share buttons, which initData wires.
        toolbar?.visibility = View.GONE
    }

    /**
     * This fills the header again from the new intent's extra.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so the initData call that follows reads the new extra and not
        // the old one.
        setIntent(intent)
        initData()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.web, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_share -> {
                // Same share dialog as the iv_share button. No fixed platform is given, and the
                // content editor is shown.
                showShare(this, null, true)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getHome(t: Home) {
        TODO("not implemented")
    }

    override fun getProduct(t: ProductData) {
        // Both headers stay hidden from initData until the first response, so the product info and
        // the recommendation title appear together with results.
        header_info.visibility = View.VISIBLE
        header_tuijian_text.visibility = View.VISIBLE

        //停止刷新和加载更多
        findViewById<LoadMoreSwipeRefreshLayout>(R.id.swiperefreshlayout_child_home)?.setLoading(false)
        findViewById<LoadMoreSwipeRefreshLayout>(R.id.swiperefreshlayout_child_home)?.isRefreshing = false
        // items!! throws if the response has no list. An empty list means the last page was
        // reached. The toast appears only when something is already shown, and isLock stays set,
        // so the next load-more asks for the same page again.
        if (t.items!!.isEmpty()) {
            //没有更多了
            if (productList.isNotEmpty())
                toast(R.string.no_more)

            return
        } else {
            if (productList.isEmpty()) {
                // Attached only when the first non-empty page arrives. Later pages reuse the
                // layout's existing adapter.
                findViewById<LoadMoreSwipeRefreshLayout>(R.id.swiperefreshlayout_child_home).setAdapter(productAdapter, findViewById<RecyclerView>(R.id.recyclerview_child_home)!!)
            }
            // Unlocks paging only after a non-empty result. Example: on page 2, the next load-more
            // sets page to 3 and locks; a non-empty answer unlocks, and another scroll moves to
            // page 4.
            isLock = false
            productList.addAll(t.items!!)
            // distinct keeps the first of any equal Products. Items from a refresh or a repeated
            // page are therefore not shown twice, and the earlier order stays.
            productList = productList.distinct().toMutableList()
            productAdapter.adapterManager.replaceAllItems(productList)

        }
    }

    override fun getTopicProduct(t: ProductData) {
        TODO("not implemented")
    }

    override fun getTopicOrBrand(t: MutableList<Banner>) {
        TODO("not implemented")
    }

    override fun initData() {
        // as? turns a missing extra, or one that is not a Product, into null, and the screen then
        // closes without building anything.
        product= intent.getSerializableExtra("product") as? Product
        if(product==null){
            finishActivity()
        }else{
            header_info.findViewById<TextView>(R.id.tv_title).setText(product?.d_title)
            if (product?.istmall?.toInt() == 1) {
                header_info.findViewById<TextView>(R.id.tv_title).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shop_detail_tiaomaologo, 0, 0, 0)
                // The label before the original price follows the same istmall check as the title
                // icon.
                header_info.findViewById<TextView>(R.id.tv_orig).setText("天猫价  ¥" + "${product?.org_price}")
            } else {
                header_info.findViewById<TextView>(R.id.tv_title).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                header_info.findViewById<TextView>(R.id.tv_orig).setText("淘宝价  ¥" + "${product?.org_price}")
            }
            header_info.findViewById<PriceTextView>(R.id.price).setText("¥" + "${product?.price}")
            header_info.findViewById<TextView>(R.id.tv_sales).setText("月销 " + product?.sales_num)
            header_info.findViewById<TextView>(R.id.tv_quan_price).setText("${product?.quan_price}" + "元优惠券")
            header_info.findViewById<TextView>(R.id.tv_quan_time).setText("使用期限:  " + "${product?.quan_time}")

            // The coupon image, the original-price block and the coupon block all open WebActivity
            // with this product.
            header_info.findViewById<ImageView>(R.id.iv_quan_bg).setOnClickListener {
                startActivity<WebActivity>("product" to product!!)
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            }

            Glide.with(this)
                    .load(product?.pic)
                    .error(R.drawable.placeholder)
                    .placeholder(R.drawable.placeholder)
                    .crossFade(500)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .thumbnail(0.1f)
                    .into(header_info.findViewById<SquareImageView>(R.id.iv_goods_icon))

            findViewById<PriceTextView>(R.id.tv_discount_price).setText("¥" + product?.price)
            findViewById<PriceTextView>(R.id.tv_orig_price).setText("¥" + product?.org_price)

            findViewById<LinearLayout>(R.id.ll_orig).setOnClickListener {
                startActivity<WebActivity>("product" to product!!)
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            }
            findViewById<LinearLayout>(R.id.ll_quan).setOnClickListener {
                startActivity<WebActivity>("product" to product!!)
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            }

            findViewById<ImageView>(R.id.iv_back).setOnClickListener {
                finishActivity()
            }

            findViewById<ImageView>(R.id.iv_share).setOnClickListener {
                showShare(this, null, true)
            }
            // Builds the two-column grid through RecyclerViewUtils from the adapter, so the
            // manager is tied to this adapter.
            findViewById<RecyclerView>(R.id.recyclerview_child_home).setLayoutManager(RecyclerViewUtils.createGridLayoutManager(productAdapter, this, 2))
            // Turns off item animations, so replacing the whole list after each page redraws
            // without animating each cell.
            findViewById<RecyclerView>(R.id.recyclerview_child_home).setItemAnimator(null)
            findViewById<RecyclerView>(R.id.recyclerview_child_home).addItemDecoration(GridDividerItemDecoration(0, ContextCompat.getColor(this, R.color.trans)))
            findViewById<RecyclerView>(R.id.recyclerview_child_home).setAdapter(productAdapter)

            // Header order is fixed: product info first, then the recommendation title. They are
            // added once: when onNewIntent runs initData again, the listed headers are kept.
            if (productList.isEmpty()) {
                productAdapter.addHeaderView(header_info)
                productAdapter.addHeaderView(header_tuijian_text)

                // Hidden right after being added. getProduct shows them once data arrives.
                header_info.visibility = View.GONE
                header_tuijian_text.visibility = View.GONE
            }

            findViewById<LoadMoreSwipeRefreshLayout>(R.id.swiperefreshlayout_child_home).setCanRefresh(true)
            findViewById<LoadMoreSwipeRefreshLayout>(R.id.swiperefreshlayout_child_home).setCanLoad(true)
            findViewById<LoadMoreSwipeRefreshLayout>(R.id.swiperefreshlayout_child_home).setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
                refresh()
            })

            findViewById<LoadMoreSwipeRefreshLayout>(R.id.swiperefreshlayout_child_home).setLoadListener(object : LoadMoreSwipeRefreshLayout.LoadListener {
                override fun onLoad() {
                    // When locked, page is not advanced, so the request repeats the page that last
                    // came back empty. For example, if page 3 came back empty, the next scroll
                    // requests page 3 again.
                    if (!isLock) {
                        page = page + 1

                        isLock = true
                    }
                    productPresenter.getProduct(page, categoryId, null, isBrand, null, null, null, orderBy, sort,null)
                }
            })

            if (productList.isEmpty())
                // Only the first initData call requests page 1. A rerun from onNewIntent keeps the
                // products already listed.
                productPresenter.getProduct(page, categoryId, null, isBrand, null, null, null, orderBy, sort,null)
        }
    }

    private fun refresh() {
        // Starts again from page 1 but keeps productList. getProduct merges the result, and
        // distinct drops repeats.
        page = 1
        productPresenter.getProduct(page, categoryId, null, isBrand, null, null, null, orderBy, sort,null)
    }

    override fun showLoading() {
        // The base loading indicator appears only before anything is listed, so refresh and
        // load-more leave visible items alone.
        if (productList.isEmpty())
            super.showLoading()
    }


    override fun noData() {
        // Clears both the refresh and load-more indicators, as getProduct does, so neither keeps
        // spinning after an empty answer.
        findViewById<LoadMoreSwipeRefreshLayout>(R.id.swiperefreshlayout_child_home)?.isRefreshing = false
        findViewById<LoadMoreSwipeRefreshLayout>(R.id.swiperefreshlayout_child_home)?.setLoading(false)
        // The base empty state appears only when nothing has been listed, never over existing
        // results.
        if (productList.isEmpty()) {
            super.noData()
        }
    }


    fun showShare(context: Context, platformToShare: String?, showContentEdit: Boolean) {
        val oks = OnekeyShare()

        // Silent mode is the opposite of showContentEdit. Both callers pass true, so the editor is
        // always shown.
        oks.setSilent(!showContentEdit)
        //指定分享平台，和slivent一起使用可以直接分享到指定的平台
        if (platformToShare != null) {
            oks.setPlatform(platformToShare)
        }
        oks.setTheme(OnekeyShareTheme.CLASSIC)
        // 令编辑页面显示为Dialog模式
        oks.setDialogMode()

        // 关闭sso授权
        oks.disableSSOWhenAuthorize()

        // title标题，微信、QQ和QQ空间等平台使用
        oks.setTitle(product?.d_title)
        // titleUrl QQ和QQ空间跳转链接
        oks.setTitleUrl("http://app.shop.example/" + "show/" + product?.ID + "?agentid=" + Constant.AGENTID)
        // text是分享文本，所有平台都需要这个字段
        oks.setText("原价" + product?.org_price + "元" + " 券价" + product?.quan_price + "元" + " 券后价" + product?.price + "元" + " " + product?.introduce)
        // imageUrl是图片的网络地址
        oks.setImageUrl(product?.pic)
        // url在微信、Facebook等平台中使用
        oks.setUrl("http://app.shop.example/" + "show/" + product?.ID + "?agentid=" + Constant.AGENTID)
        // comment是我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setComment("分享")
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(getString(R.string.app_name))
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl("http://app.shop.example/" + "show/" + product?.ID + "?agentid=" + Constant.AGENTID)
        // Both the site name and the venue name use the app's name string.
        oks.setVenueName(getString(R.string.app_name))
        oks.setVenueDescription("")
        // 启动分享页面
        oks.show(context)
    }


}
