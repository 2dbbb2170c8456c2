/*
 * Shows the products of one brand or topic, passed in as a Banner extra, in a two-column grid with
 * pull-to-refresh and load-more. initData wires the list and both gestures to
 * ProductPresenter.getTopicProduct, and the presenter answers through getTopicProduct, noData and
 * showLoading. productList is the shared state: each answer appends to it, and whether it is empty
 * decides between the full-screen loading or empty view and the swipe indicators. page and isLock
 * together keep load-more from skipping a page when a request returns nothing.
 */
package com.elrolio.sale

import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.ImageView
import android.widget.TextView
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
import com.elrolio.sale.module.GridDividerItemDecoration
import com.elrolio.sale.presenter.ProductPresenter
import com.elrolio.sale.views.EmptyView
import com.elrolio.sale.views.LoadMoreSwipeRefreshLayout
import kotlinx.android.synthetic.main.activity_brand.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class BrandActivity : BaseActivity(), ProductContract.View {
    override fun getHome(t: Home) {
        TODO("not implemented")
    }

    override fun getProduct(t: ProductData) {
        TODO("not implemented")
    }

    /**
     * Stops both swipe indicators first. Non-empty pages are appended and then deduplicated with
     * distinct(), which keeps the first copy of each product. For example, [A,B] plus [B,C]
     * becomes [A,B,C]. An empty page only shows "no more" when products are already on screen.
     */
    override fun getTopicProduct(t: ProductData) {
        swiperefreshlayout_brand?.setLoading(false)
        swiperefreshlayout_brand?.setRefreshing(false)
        if (t.items!!.isNotEmpty()) {
            if (productList.isEmpty()) {
                // The load-more view is attached to the RecyclerView only once, before the first
                // products are added.
                swiperefreshlayout_brand.setAdapter(productAdapter, recyclerview_brand)
            }
            // Unlocking here lets the next onLoad advance the page, since this page brought items.
            isLock = false
            productList.addAll(t.items!!)
            productList = productList.distinct().toMutableList()
            productAdapter.adapterManager.replaceAllItems(productList)
        } else {
            if (productList.isNotEmpty()) toast(R.string.no_more)
        }
    }

    override fun getTopicOrBrand(t: MutableList<Banner>) {
        TODO("not implemented")
    }

    /**
     * Once products are shown, the base full-screen loading view is skipped and only the swipe
     * indicators signal loading.
     */
    override fun showLoading() {
        if (productList.isEmpty()) {
            super.showLoading()
        }
    }

    /**
     * The base empty view appears only if nothing has been loaded yet. A failed refresh or page
     * keeps the current items.
     */
    override fun noData() {
        swiperefreshlayout_brand.setRefreshing(false)
        swiperefreshlayout_brand.setLoading(false)
        if (productList.isEmpty()) {
            super.noData()
        }
    }

    override fun getEmptyview(): EmptyView {
        return emptyview_brand
    }

    private val productPresenter: ProductPresenter by lazy {
        ProductPresenter(this)
    }
    private var productList: MutableList<Product> = mutableListOf()
    private var categoryId: String? = null
    private var highPrice: String? = null
    private var lowPrice: String? = null
    private var orderBy: String? = "ID"
    private var sort: String? = null

    private val productAdapter by lazy {
        object : QuickRecycleViewAdapter<Product>(R.layout.item_brand_product, productList) {
            override fun onBindData(context: Context?, position: Int, item: Product?, itemLayoutId: Int, helper: ViewHelper?) {
                // Loads a 10% thumbnail first, then fades to the full image over 500 ms, caching
                // on disk.
                Glide.with(this@BrandActivity).load(item?.pic).placeholder(R.drawable.placeholder).error(R.drawable.empty_placeholder).crossFade(500).thumbnail(0.1f).diskCacheStrategy(DiskCacheStrategy.ALL).into(helper?.getView(R.id.iv_item_brand_product_icon) as ImageView?)
                val textView = helper?.getView(R.id.tv_item_brand_product_tb_price) as TextView?
                textView?.paint?.let { it.flags = it.flags or Paint.STRIKE_THRU_TEXT_FLAG }
                textView?.text = item?.org_price
                // istmall equal to 1 picks the Tmall label and icon. Any other value, including
                // null, picks the Taobao ones.
                helper?.setText(R.id.tv_item_brand_product_title, item?.d_title)?.setText(R.id.iv_item_brand_product_discount_price, "￥${item?.price}")?.setText(R.id.tv_item_brand_product_tb, if (item?.istmall?.toInt() == 1) {
                    this@BrandActivity.getString(R.string.tmall_price)
                } else {
                    this@BrandActivity.getString(R.string.tb_price)
                })?.setText(R.id.tv_item_brand_product_discount_card, "${this@BrandActivity.getString(R.string.discount_card)}${item?.quan_price}元")
                        ?.setImageResource(R.id.iv_item_brand_product_pic, if (item?.istmall?.toInt() == 1) {
                            R.drawable.tmall
                        } else {
                            R.drawable.taobao
                        })
                helper?.setRootOnClickListener(View.OnClickListener {
                    // Passes the tapped product to GoodsInfoActivity under the key "product".
                    startActivity<GoodsInfoActivity>("product" to item!!)
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                })
            }

        }
    }

    override fun initData() {

        val banner = intent.getSerializableExtra("banner") as Banner?
        tvTitle?.text = banner?.title
        // The intent must carry a "banner" extra with a non-null ID, because categoryId!! in every
        // request throws otherwise.
        categoryId = banner?.ID

        recyclerview_brand.layoutManager = RecyclerViewUtils.createGridLayoutManager(productAdapter, this@BrandActivity, 2)
        // With no item animator, replaceAllItems redraws the grid without change animations.
        recyclerview_brand.itemAnimator = null
        recyclerview_brand.addItemDecoration(GridDividerItemDecoration(10, ContextCompat.getColor(this@BrandActivity, R.color.colorDividerWide)))
        recyclerview_brand.adapter = productAdapter
        // The first request asks for page 1 with the default "ID" ordering and no price bounds.
        productPresenter.getTopicProduct(1, categoryId!!, lowPrice, highPrice, orderBy, sort)
        swiperefreshlayout_brand.setCanRefresh(true)
        swiperefreshlayout_brand.setCanLoad(true)

        //declare a refresh listener.
        swiperefreshlayout_brand.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                productPresenter.getTopicProduct(1, categoryId!!, lowPrice, highPrice, orderBy, sort)
            }
        })


        //declare a load more listener.
        swiperefreshlayout_brand.setLoadListener(object : LoadMoreSwipeRefreshLayout.LoadListener {
            override fun onLoad() {
                // page advances only when the previous page returned items. After an empty or
                // failed load isLock stays set, so the same page is requested again. For example,
                // if page 3 was empty, the next pull asks for page 3 again.
                if (!isLock) {
                    page++
                    isLock = true
                }
                productPresenter.getTopicProduct(page, categoryId!!, lowPrice, highPrice, orderBy, sort)
            }

        })

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the layout through the base class, which the synthetic view references in initData
        // depend on.
        setContentLayout(R.layout.activity_brand)

    }


}
