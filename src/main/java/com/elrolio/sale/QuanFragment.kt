/*
 * Shows a paged two-column grid of coupon products under a search bar, with two header views: a
 * row of promotion image shortcuts and a four-column category grid built from resource arrays.
 * Requests go through ProductPresenter, and results come back through the ProductContract.View
 * callbacks, chiefly getProduct. getProduct merges new items into productList, drops duplicates
 * and hands the list to productAdapter. Pull-to-refresh and a login-success bus event reload page
 * 1. Load-more advances the inherited page counter, guarded by isLock so that repeated pulls
 * before a non-empty result reuse the same page. The headers stay hidden until the first product
 * result arrives.
 */
package com.elrolio.sale

import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.heaven7.adapter.QuickRecycleViewAdapter
import com.heaven7.adapter.RecyclerViewUtils
import com.heaven7.core.util.ViewHelper
import com.elrolio.sale.base.BaseFragment
import com.elrolio.sale.bean.Banner
import com.elrolio.sale.bean.Category
import com.elrolio.sale.bean.Home
import com.elrolio.sale.bean.Product
import com.elrolio.sale.bean.ProductData
import com.elrolio.sale.contract.ProductContract
import com.elrolio.sale.module.Constant
import com.elrolio.sale.module.GridDividerItemDecoration
import com.elrolio.sale.module.RxBus
import com.elrolio.sale.presenter.ProductPresenter
import com.elrolio.sale.views.EmptyView
import com.elrolio.sale.views.LoadMoreSwipeRefreshLayout
import com.elrolio.sale.views.PriceTextView
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.toast

class QuanFragment : BaseFragment(), ProductContract.View {

    /**
     * These four filter and ordering values are passed unchanged to every getProduct call here,
     * and nothing in this class reassigns them, so requests go out with null strings and isBrand
     * 0.
     */
    private var sort: String? = null
    private var orderBy: String? = null
    private var isBrand: Int? = 0
    private var categoryId: String? = null

    /**
     * An empty list means nothing has been shown yet, which gates lazyLoadData, showLoading,
     * noData and the setAdapter call in getProduct. Each result reassigns it to a deduplicated
     * copy.
     */
    private var productList: MutableList<Product> = ArrayList()

    private val productPresenter by lazy { ProductPresenter(this) }
    /**
     * The headers are inflated lazily with no parent on first access, so activity must be attached
     * by then. initData adds the first two to productAdapter.
     */
    private val headerHotsearch by lazy { LayoutInflater.from(activity).inflate(R.layout.header_quan_hotsearch, null) }
    private val headerCategory by lazy { LayoutInflater.from(activity).inflate(R.layout.header_quan_category, null) }
    private val headerTuijianText by lazy { LayoutInflater.from(activity).inflate(R.layout.quan_header_tuijian_text, null) }

    /**
     * This is assigned in onCreateView, so calling getEmptyview before then throws an
     * UninitializedPropertyAccessException.
     */
    private lateinit var etView: EmptyView
    override fun getEmptyview(): EmptyView {
        return etView
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // mView and etView are assigned before the super call, so both exist when it runs.
        mView = inflater!!.inflate(R.layout.fragment_quan, container, false)
        etView = mView.findViewById(R.id.emptyview_child_home) as EmptyView
        // On first creation the fragment has no root view yet, so the safe calls make this a
        // no-op. It only acts when a previous root view is still attached.
        view?.findViewById<LoadMoreSwipeRefreshLayout>(R.id.swiperefreshlayout_child_home)?.parent?.run {
            (this as ViewGroup).removeAllViewsInLayout()
        }

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun lazyLoadData() {
        // This fetches only when no products are held, so returning to the fragment does not
        // refetch.
        if (productList.isEmpty())
            productPresenter.getProduct(page, categoryId, null, isBrand, null, null, null, orderBy, sort, null)
    }

    override fun initData() {
        view.findViewById<RelativeLayout>(R.id.rl_search_quan).setOnClickListener {
            startActivity<SearchActivity>()
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
        }

        view.findViewById<TextView>(R.id.tv_see).setOnClickListener {
            startActivity<WebActivity>("url" to "http://app.coupons.example/api/" + "guide")
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
        }

        // Each image opens TopActivity. The sales image passes quanprice 1, and the other two pass
        // a Banner with a fixed ID and title plus type "topic".
        headerHotsearch.run {
            findViewById<ImageView>(R.id.iv_quan_sales).setOnClickListener {
                startActivity<TopActivity>("quanprice" to 1)
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            }

            findViewById<ImageView>(R.id.iv_quan_hot).setOnClickListener {
                startActivity<TopActivity>("banner" to Banner().apply { ID = "9";title = "热卖爆款" }, "type" to "topic")
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            }

            findViewById<ImageView>(R.id.iv_quan_low).setOnClickListener {
                startActivity<TopActivity>("banner" to Banner().apply { ID = "10";title = "超值特惠" }, "type" to "topic")
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            }

        }

        view.findViewById<RecyclerView>(R.id.recyclerview_child_home).layoutManager = RecyclerViewUtils.createGridLayoutManager(productAdapter, activity, 2)
        // Clearing the item animator means that replaceAllItems redraws the grid without change
        // animations.
        view.findViewById<RecyclerView>(R.id.recyclerview_child_home).itemAnimator = null
        view.findViewById<RecyclerView>(R.id.recyclerview_child_home).addItemDecoration(GridDividerItemDecoration(10, ContextCompat.getColor(activity, android.R.color.transparent)))
        view.findViewById<RecyclerView>(R.id.recyclerview_child_home).adapter = productAdapter
        // The headers are added now but hidden until getProduct first succeeds, so an empty or
        // loading screen does not show them.
        productAdapter.addHeaderView(headerHotsearch)
        productAdapter.addHeaderView(headerCategory)

        headerHotsearch.visibility = View.GONE
        headerCategory.visibility = View.GONE

        val cateList = resources.getStringArray(R.array.category)
        val icons = resources.obtainTypedArray(R.array.category_icon)
        val cates = ArrayList<Category>()
        // the first entry of the category array is skipped
        cateList.forEachIndexed { index, s ->
            if (index > 0)
                // A category's ID is its array index, so names ["x","a","b"] give Categories a→1
                // and b→2. The icon is read at the same index, so category_icon must stay aligned
                // with category.
                cates.add(Category(s, index, icons.getResourceId(index, 0)))
        }
        // Every getResourceId call has already run inside the loop, and the TypedArray must not be
        // read after it is recycled.
        icons.recycle()
        val cateAdapter = object : QuickRecycleViewAdapter<Category>(R.layout.item_category, cates) {
            override fun onBindData(context: Context?, position: Int, item: Category?, itemLayoutId: Int, helper: ViewHelper?) {
                // iamge is force-unwrapped, so a Category with a null icon id would throw while
                // binding.
                helper?.setText(R.id.tv_item_title, item?.name)
                        ?.setImageResource(R.id.iv_item_icon, item?.iamge!!)

                helper?.setRootOnClickListener {
                    // The clicked category's index becomes the Banner ID and its name becomes the
                    // title, sent with isHot 1.
                    startActivity<TopActivity>("banner" to Banner(item?.ID.toString(), null, item?.name), "isHot" to 1)
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                }

            }
        }
        headerCategory.findViewById<RecyclerView>(R.id.recyclerview_header_category).run {
            layoutManager = RecyclerViewUtils.createGridLayoutManager(cateAdapter, activity, 4)
            itemAnimator = null
            addItemDecoration(GridDividerItemDecoration(10, ContextCompat.getColor(activity, android.R.color.white)))
            adapter = cateAdapter
        }

        view.findViewById<LoadMoreSwipeRefreshLayout>(R.id.swiperefreshlayout_child_home).setCanRefresh(true)
        view.findViewById<LoadMoreSwipeRefreshLayout>(R.id.swiperefreshlayout_child_home).setCanLoad(true)
        view.findViewById<LoadMoreSwipeRefreshLayout>(R.id.swiperefreshlayout_child_home).setOnRefreshListener { refresh() }
        view.findViewById<LoadMoreSwipeRefreshLayout>(R.id.swiperefreshlayout_child_home).setLoadListener(object : LoadMoreSwipeRefreshLayout.LoadListener {
            override fun onLoad() {
                // page only advances when unlocked. The lock is cleared only by a non-empty
                // getProduct result. For example, with page 2, two pulls before a response give
                // page 3 and then page 3 again. After an empty result the lock stays set, so later
                // pulls keep requesting the same page.
                if (!isLock) {
                    page++
                    isLock = true
                }

                productPresenter.getProduct(page, categoryId, null, isBrand, null, null, null, orderBy, sort, null)
            }
        })

        // The bus message is destructured into its what-code and payload. On login success the
        // spinner is shown by hand because refresh() itself does not show it. The subscription is
        // stored in rxSubscriptions.
        rxSubscriptions.add(RxBus.toObserverable().subscribe { (msgWhat, obj) ->
            if (msgWhat == Constant.TAG_LOGIN_SUCCESS) {
                view.findViewById<LoadMoreSwipeRefreshLayout>(R.id.swiperefreshlayout_child_home).isRefreshing = true
                refresh()
            }
        })

    }

    private fun refresh() {
        // Resetting page to 1 also makes getProduct scroll back to the top. Existing items are not
        // cleared here, so page 1 results are merged into the current list.
        page = 1
        productPresenter.getProduct(page, categoryId, null, isBrand, null, null, null, orderBy, sort, null)
    }

    override fun getHome(t: Home) {

    }

    override fun getProduct(t: ProductData) {
        headerHotsearch.visibility = View.VISIBLE
        headerCategory.visibility = View.VISIBLE

        // Safe calls let a late result pass without crashing when a view is missing.
        view.findViewById<LoadMoreSwipeRefreshLayout>(R.id.swiperefreshlayout_child_home)?.setLoading(false)
        view.findViewById<LoadMoreSwipeRefreshLayout>(R.id.swiperefreshlayout_child_home)?.isRefreshing = false


        view.findViewById<PriceTextView>(R.id.tv_quan_count).text = "共" + t.totalsize + "张优惠券"

        // This sets the same handler as initData, replacing it on every result.
        view.findViewById<RelativeLayout>(R.id.rl_search_quan).setOnClickListener {
            startActivity<SearchActivity>()
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
        }

        // items is force-unwrapped, so a result with null items throws here.
        if (t.items!!.isNotEmpty()) {

            if (productList.isEmpty()) {
                // The refresh layout is linked to the grid only on the first non-empty result,
                // while productList is still empty.
                view.findViewById<LoadMoreSwipeRefreshLayout>(R.id.swiperefreshlayout_child_home).setAdapter(productAdapter, view.findViewById<RecyclerView>(R.id.recyclerview_child_home))
            }
            isLock = false

            productList.addAll(t.items!!)
            // distinct keeps the first occurrence under Product.equals. An item returned on two
            // pages therefore stays at its earlier position.
            productList = productList.distinct().toMutableList()
            // The adapter was built with the original list object, so each new deduplicated list
            // must be handed over explicitly.
            productAdapter.adapterManager.replaceAllItems(productList)

        } else {
            // An empty page only triggers the "no more" toast when something is already shown. On
            // a first load, noData covers that case instead.
            if (productList.isNotEmpty())
                activity.toast(R.string.no_more)
        }
        // On the first page the grid is nudged and then jumped to position 0, so a refresh shows
        // the list from its top.
        if (page <= 1) {
            view.findViewById<RecyclerView>(R.id.recyclerview_child_home).scrollTo(0, -200)
            view.findViewById<RecyclerView>(R.id.recyclerview_child_home).scrollToPosition(0)
        }

    }

    private val productAdapter by lazy {
        // The adapter is created on first access and takes productList as it is at that moment.
        object : QuickRecycleViewAdapter<Product>(R.layout.item_brand_product, productList) {

            override fun onBindData(context: Context?, position: Int, item: Product?, itemLayoutId: Int, helper: ViewHelper?) {
                // thumbnail(0.1f) first shows a tenth-size version. DiskCacheStrategy.ALL caches
                // both the source and the resized image.
                Glide.with(activity)
                        .load(item?.pic)
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.empty_placeholder)
                        .crossFade(500)
                        .thumbnail(0.1f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(helper?.getView(R.id.iv_item_brand_product_icon) as ImageView?)

                val tvOrginPrice = helper?.getView(R.id.tv_item_brand_product_tb_price) as TextView?
                tvOrginPrice?.paint?.let { it.flags = it.flags or Paint.STRIKE_THRU_TEXT_FLAG }
                tvOrginPrice?.text = item?.org_price

                helper?.setText(R.id.tv_item_brand_product_title, item?.d_title)
                        ?.setText(R.id.iv_item_brand_product_discount_price, "￥" + item?.price)
                        ?.setText(R.id.tv_item_brand_product_tb, if (item?.istmall?.toInt() == 1) getString(R.string.tmall_price) else getString(R.string.tb_price))
                        ?.setText(R.id.tv_item_brand_product_discount_card, getString(R.string.discount_card) + item?.quan_price + "元")
                        ?.setImageResource(R.id.iv_item_brand_product_pic, if (item?.istmall?.toInt() == 1) R.drawable.tmall else R.drawable.taobao)

                helper?.setRootOnClickListener {
                    // The row's Product is force-unwrapped and passed to GoodsInfoActivity under
                    // "product".
                    startActivity<GoodsInfoActivity>("product" to item!!)
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                }
            }
        }
    }

    override fun getTopicProduct(t: ProductData) {
        TODO("not implemented")
    }

    override fun getTopicOrBrand(t: MutableList<Banner>) {
        TODO("not implemented")
    }

    override fun showLoading() {
        // The base loading screen appears only for the first load, so refreshes and load-more keep
        // the grid visible.
        if (productList.isEmpty())
            super.showLoading()
    }


    override fun noData() {
        // Both the refresh and load-more indicators are stopped before deciding whether to show
        // the base empty state, which is shown only when no products are held.
        view.findViewById<LoadMoreSwipeRefreshLayout>(R.id.swiperefreshlayout_child_home)?.isRefreshing = false
        view.findViewById<LoadMoreSwipeRefreshLayout>(R.id.swiperefreshlayout_child_home)?.setLoading(false)
        if (productList.isEmpty()) super.noData()
    }

    private fun smoothMoveToPosition(position: Int) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerview_child_home)
        val firstItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0))
        val lastItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.childCount-1))

        when {
            position < firstItem -> // 如果跳转位置 < 当前第一个位置，调用smoothScrollToPosition(n)
                recyclerView.smoothScrollToPosition(position)
        // 如果跳转位置在当前位置中间，调用smoothScrollBy()
            position <= lastItem -> {
                val movePosition = position - firstItem
                if (movePosition in 0 until recyclerView.childCount) {
                    val top = recyclerView.getChildAt(movePosition).top
                    recyclerView.smoothScrollBy(0, top)
                }
            }
        // 如果跳转位置 > 当前最后一个位置，调用smoothScrollToPosition(n)
            else -> recyclerView.smoothScrollToPosition(position)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
