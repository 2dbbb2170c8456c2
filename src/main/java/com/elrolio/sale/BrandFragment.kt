/*
 * Shows a brand screen: a vertical list of brand entries, each with up to three product previews,
 * under a header that holds a five-column grid of brand icons. Every page request goes through
 * ProductPresenter.getTopicOrBrand with the "BRAND" kind, and results come back through
 * getTopicOrBrand. The first non-empty result fills the icon grid once. Each non-empty result is
 * appended to productList, deduplicated and pushed to the product adapter. Pull-to-refresh asks
 * for page 1, load-more advances page under the isLock guard, and tapping any entry or icon opens
 * BrandActivity with that Banner.
 */
package com.elrolio.sale

import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.heaven7.adapter.QuickRecycleViewAdapter
import com.heaven7.core.util.ViewHelper
import com.elrolio.sale.base.BaseFragment
import com.elrolio.sale.bean.Banner
import com.elrolio.sale.bean.Home
import com.elrolio.sale.bean.ProductData
import com.elrolio.sale.contract.ProductContract
import com.elrolio.sale.module.Constant
import com.elrolio.sale.module.GlideRoundTransform
import com.elrolio.sale.module.GridDividerItemDecoration
import com.elrolio.sale.presenter.ProductPresenter
import com.elrolio.sale.views.EmptyView
import com.elrolio.sale.views.LoadMoreSwipeRefreshLayout
import com.elrolio.sale.views.PriceTextView
import com.elrolio.sale.views.SquareImageView

import kotlinx.android.synthetic.main.fragment_brand.*
import kotlinx.android.synthetic.main.header_brand.view.*

import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.toast

class BrandFragment : BaseFragment(), ProductContract.View {
    /**
     * Inflated once with no parent and reused as the product adapter's header, which is where the
     * icon grid lives.
     */
    private val header by lazy {
        LayoutInflater.from(activity).inflate(R.layout.header_brand, null)
    }
    /**
     * Set in onCreateView and returned by getEmptyview, so reading it earlier throws for an
     * uninitialized lateinit.
     */
    private lateinit var etView: EmptyView
    /**
     * Replaced with a new deduplicated list after each result, so the adapter receives every
     * update through replaceAllItems rather than through the list passed to its constructor.
     */
    private var productList = mutableListOf<Banner>()
    /**
     * Stays empty until the first non-empty result; that emptiness gates both lazyLoadData and the
     * one-time grid fill.
     */
    private var brandList: List<Banner> = mutableListOf()
    private val productPresenter by lazy {
        ProductPresenter(this)
    }
    private val productAdapter by lazy {
        object : QuickRecycleViewAdapter<Banner>(R.layout.item_brand_product_main, productList) {
            override fun onBindData(context: Context?, position: Int, item: Banner?, itemLayoutId: Int, helper: ViewHelper?) {
                // thumbnail(0.1f) shows a tenth-size image first, and the placeholder and error
                // drawables cover loading and failure.
                Glide.with(this@BrandFragment).load(item?.thumb).placeholder(R.drawable.placeholder).error(R.drawable.empty_placeholder)
                        .crossFade(500).thumbnail(0.1f).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(helper?.getView(R.id.iv_item_brand_icon) as ImageView?)
                helper?.setText(R.id.tv_item_brand_name, item?.title)
                        ?.setText(R.id.tv_item_brand_tips, item?.introduce)
                        ?.setText(R.id.tv_item_brand_mount, "共${item?.total}件 >")
                // Rows are recycled, so the preview strip is cleared before rebinding; otherwise
                // previews from earlier bindings would pile up.
                val llBrand = helper?.getView(R.id.ll_brand_product) as LinearLayout?
                llBrand?.removeAllViews()
                // Every Banner bound here needs a non-null items list, since the !! throws
                // otherwise.
                for (i in item?.items?.indices!!) {
                    // only the first three products are shown
                    if (i < 3) {
                        val view = LayoutInflater.from(activity).inflate(R.layout.item_brand_product_list, null)
                        val image = view.findViewById(R.id.iv_item_icon) as SquareImageView
                        val bQuan = view.findViewById(R.id.tv_item_quan_price) as TextView
                        val title = view.findViewById(R.id.tv_item_title) as TextView
                        val tvPrice = view.findViewById(R.id.tv_item_price) as PriceTextView
                        image.setShowMask(false)
                        val data = item?.items?.get(i)
                        // For example, quan_price 5 and price 19.9 give "5元券" and "¥19.9".
                        bQuan.text = "${data?.quan_price}元券"
                        tvPrice.text = "¥${data?.price}"
                        title.text = data?.d_title
                        //加载图片
                        Glide.with(this@BrandFragment).load(data?.pic).placeholder(R.drawable.placeholder)
                                .error(R.drawable.empty_placeholder).crossFade(500).thumbnail(0.1f)
                                .diskCacheStrategy(DiskCacheStrategy.ALL).into(image)
                        // Every preview gets weight 1, so the strip divides its space evenly among
                        // one, two or three previews.
                        var param = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                        param.weight = 1f
                        llBrand?.addView(view, param)
                    }
                }
                helper?.setRootOnClickListener {
                    // Passes the tapped Banner as the "banner" extra, then overrides the
                    // transition with a slide to the left.
                    AnkoInternals.internalStartActivity(activity, BrandActivity::class.java, arrayOf("banner" to item!!))
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                }
            }
        }
    }
    private val brandAdapter by lazy {
        // Starts with brandList's initial value; getTopicOrBrand later fills it via
        // replaceAllItems.
        object : QuickRecycleViewAdapter<Banner>(R.layout.item_icon, brandList) {
            override fun onBindData(context: Context?, position: Int, item: Banner?, itemLayoutId: Int, helper: ViewHelper?) {
                Glide.with(this@BrandFragment).load(item?.thumb).placeholder(R.drawable.placeholder)
                        .error(R.drawable.empty_placeholder).crossFade(500).thumbnail(0.1f).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transform(GlideRoundTransform(context, 10)).into(helper?.getView(R.id.iv_item_brand_product_icon) as SquareImageView?)
                helper?.setRootOnClickListener {
                    AnkoInternals.internalStartActivity(activity, BrandActivity::class.java, arrayOf("banner" to item!!))
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                }
            }
        }
    }

    override fun hideLoading() {
        // The explicit super<ProductContract.View> selects the interface's default implementation.
        super<ProductContract.View>.hideLoading()
    }

    override fun hideProcessing() {
        super<ProductContract.View>.hideProcessing()
    }

    override fun getEmptyview(): EmptyView = etView

    override fun showProcessing() {
        super<ProductContract.View>.showProcessing()
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflates into mView and caches the empty view before handing off to the base class for
        // the returned view.
        mView = inflater!!.inflate(R.layout.fragment_brand, container, false)
        etView = mView.findViewById<View>(R.id.etv_home) as EmptyView
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun lazyLoadData() {
        // Requests the first page only while no brands are loaded, so calling this again after
        // data has arrived does not refetch.
        if (brandList.isEmpty()) {
            productPresenter.getTopicOrBrand(1, "BRAND", Constant.PAGE_SIZE)
        }
    }

    override fun initData() {
        val linearLayoutManager = LinearLayoutManager(activity)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerview_brand.layoutManager = linearLayoutManager
        // Animations are off because every update replaces the whole item set.
        recyclerview_brand.itemAnimator = null
        recyclerview_brand.adapter = productAdapter
        productAdapter.addHeaderView(header)
        //brand
        val gridLayoutManager = GridLayoutManager(activity, 5)
        header.recyclerview_header_brand.layoutManager = gridLayoutManager
        header.recyclerview_header_brand.itemAnimator = null
        header.recyclerview_header_brand.adapter = brandAdapter
        header.recyclerview_header_brand.addItemDecoration(GridDividerItemDecoration(1, ContextCompat.getColor(activity, R.color.colorDivider)))
        swiperefreshlayout_brand.setCanRefresh(true)
        swiperefreshlayout_brand.setCanLoad(true)
        swiperefreshlayout_brand.setOnRefreshListener {
            // Refresh asks for page 1 but neither clears the lists nor resets page; results merge
            // through the dedupe in getTopicOrBrand.
            productPresenter.getTopicOrBrand(1, "BRAND", Constant.PAGE_SIZE)
        }
        swiperefreshlayout_brand.setLoadListener(object : LoadMoreSwipeRefreshLayout.LoadListener {
            override fun onLoad() {
                // page advances only when unlocked. From page 1, the first onLoad requests page 2
                // and locks, and a second onLoad before a non-empty reply requests page 2 again.
                if (!isLock) {
                    page++
                    isLock = true
                }
                productPresenter.getTopicOrBrand(page, "BRAND", Constant.PAGE_SIZE)
            }
        })
    }

    override fun getHome(t: Home) {
       TODO("not implemented")
    }

    override fun getProduct(t: ProductData) {
    }

    override fun getTopicProduct(t: ProductData) {
    }

    override fun getTopicOrBrand(t: MutableList<Banner>) {
        // Both indicators stop first, whether or not the page has data.
        swiperefreshlayout_brand.setLoading(false)
        swiperefreshlayout_brand.isRefreshing = false
        if (t.isNotEmpty()) {
            // Only the first non-empty result fills the icon grid; later pages leave it unchanged.
            if (brandList.isEmpty()) {
                brandList = t
                brandAdapter.adapterManager.replaceAllItems(brandList)
            }
            // The load-more layout is tied to the product adapter on the first non-empty result
            // only.
            if (productList.isEmpty()) swiperefreshlayout_brand.setAdapter(productAdapter, recyclerview_brand)
            isLock = false
            productList.addAll(t)
            // distinct keeps the first of any Banners that are equal under Banner's equals, so a
            // refresh that returns page 1 again adds no duplicates when equal entries compare
            // equal.
            productList = productList.distinct().toMutableList()
            productAdapter.adapterManager.replaceAllItems(productList)
        } else {
            // An empty page leaves isLock set, so the next load-more requests the same page again;
            // the toast shows only when something is already listed.
            if (productList.isNotEmpty()) {
                activity.toast(R.string.no_more)
            }
        }
    }

    override fun showLoading() {
        // The full loading state appears only before anything is listed; later loads rely on the
        // swipe layout's own indicators.
        if (productList.isEmpty())
            super<ProductContract.View>.showLoading()
    }

    override fun noData() {
        swiperefreshlayout_brand.isRefreshing = false
        swiperefreshlayout_brand.setLoading(false)
        // The base empty state shows only when nothing is listed, so a failed later page keeps the
        // current entries.
        if (productList.isEmpty())
            super<ProductContract.View>.noData()
    }

}
