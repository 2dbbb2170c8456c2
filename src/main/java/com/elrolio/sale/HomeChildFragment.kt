/*
 * Shows a product list for one category in a RecyclerView, optionally topped by a stack of
 * home-page header views filled from a home response. initData wires up the list, the load-more
 * swipe layout, a nine-tab sort and price-range bar in header_category, and an RxBus subscription.
 * Each of these ends in productPresenter.getProduct with the current page, categoryId, price
 * range, orderBy and sort. The presenter answers through getProduct, getHome, showLoading and
 * noData, which append to productList, fill the headers and stop the refresh indicators. The home
 * headers are added only while Constant.FIRST_CREATE is true and the fragment is visible;
 * lazyLoadData clears that flag and onDestroy sets it again.
 */
package com.elrolio.sale

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.elrolio.sale.base.BaseChildFragment
import com.elrolio.sale.bean.Banner
import com.elrolio.sale.bean.Home
import com.elrolio.sale.bean.Product
import com.elrolio.sale.bean.ProductData
import com.elrolio.sale.contract.ProductContract
import com.elrolio.sale.module.Constant
import com.elrolio.sale.module.GridDividerItemDecoration
import com.elrolio.sale.module.RxBus
import com.elrolio.sale.presenter.ProductPresenter
import com.elrolio.sale.util.CommonUtil
import com.elrolio.sale.views.EmptyView
import com.elrolio.sale.views.LoadMoreSwipeRefreshLayout

import kotlinx.android.synthetic.main.fragment_home_child.*
import kotlinx.android.synthetic.main.header_category.view.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class HomeChildFragment : BaseChildFragment(), ProductContract.View {

    /**
     * Set to true only when the home headers are added in initData; getProduct scrolls the list
     * only on that page.
     */
    private var isHomePage: Boolean = false
    /**
     * True only for requests started by the category tab bar. getProduct reads it to decide
     * whether to scroll, and every other request path sets it back to false before calling the
     * presenter.
     */
    private var getFromTab: Boolean = false
    /**
     * Last home response. While it is null, lazyLoadData and a category reset to "0" request it
     * again. The click listeners in getHome read it at tap time instead of capturing the module.
     */
    private var homeBean: Home? = null
    /**
     * Null means no category filter; set by getData or an RxBus category event, where "0" maps
     * back to null.
     */
    private var categoryId: String? = null
    /**
     * Stays null until a tab chooses an order; the price tab toggles it between "ASC" and "DESC".
     */
    private var sort: String? = null
    /**
     * Sort field sent with each request; tabs 0 to 3 replace the initial "ID".
     */
    private var orderBy: String? = "ID"
    /**
     * Price range bounds as strings, set by tabs 4 to 7 and cleared by tab 8 or by leaving one of
     * those tabs; both null means no range.
     */
    private var lowPrice: String? = null
    private var highprice: String? = null

    /**
     * Created on first use with this fragment as its view, so presenter callbacks land in the
     * override methods below.
     */
    private val productPresenter: ProductPresenter by lazy {
        ProductPresenter(this)
    }

    /**
     * Each header is inflated lazily, once, with no parent, and then reused; getHome fills them
     * and switches them from GONE to VISIBLE.
     */
    val header: View by lazy {
        LayoutInflater.from(activity).inflate(R.layout.header_home_ad, null)
    }
    private val header_price_tab: View by lazy {
        LayoutInflater.from(activity).inflate(R.layout.header_price_tab, null)
    }
    private val header_low_price: View by lazy {
        LayoutInflater.from(activity).inflate(R.layout.header_low_price, null)
    }
    private val header_home_brand: View by lazy {
        LayoutInflater.from(activity).inflate(R.layout.header_home_brand, null)
    }
    private val header_home_special: View by lazy {
        LayoutInflater.from(activity).inflate(R.layout.header_special, null)
    }
    private val header_home_ad_1: View by lazy {
        LayoutInflater.from(activity).inflate(R.layout.header_ad_1, null)
    }
    private val header_home_hot_category: View by lazy {
        LayoutInflater.from(activity).inflate(R.layout.header_home_hot_category, null)
    }
    /**
     * Inflates the same layout as header_home_ad_1, so both look up iv_header_ad_1, each inside
     * its own inflated copy.
     */
    private val header_home_ad_2: View by lazy {
        LayoutInflater.from(activity).inflate(R.layout.header_ad_1, null)
    }
    private val header_home_top_sales: View by lazy {
        LayoutInflater.from(activity).inflate(R.layout.header_home_top_sales, null)
    }
    /**
     * Holds the nine-tab sort bar and the total count text; it is added to the adapter on every
     * page, not only the home page.
     */
    private val header_category: View by lazy {
        LayoutInflater.from(activity).inflate(R.layout.header_category, null)
    }
    /**
     * etView is lateinit and assigned in onCreateView, so this must not be called before the view
     * is created.
     */
    override fun getEmptyview() = etView


    /**
     * Built once by invoking a ProductAdapterProvider created for this fragment; its
     * adapterManager holds the rows shown under the headers.
     */
    private val productAdapter by lazy {
        ProductAdapterProvider(this@HomeChildFragment)()
    }
    /**
     * Accumulates every loaded page. getProduct reassigns it to a de-duplicated copy after each
     * batch, so a reference taken earlier keeps pointing at the old list.
     */
    internal var productList: MutableList<Product> = ArrayList()
    private lateinit var etView: EmptyView
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // mView and etView are set before the base onCreateView, whose result is returned as this
        // fragment's view.
        mView = inflater!!.inflate(R.layout.fragment_home_child, container, false)
        etView = mView.findViewById<View>(R.id.emptyview_child_home) as EmptyView
        // When the synthetic lookup finds a swipe layout, all children of its parent are removed
        // in layout; when it finds none, nothing happens.
        swiperefreshlayout_child_home?.parent?.let {
            (it as ViewGroup).removeAllViewsInLayout()
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Requests the first product page only while nothing is loaded, and the home data only while
     * homeBean is null, so a repeat call after data has arrived sends nothing. getFromTab is
     * cleared so the response does not trigger the scroll in getProduct.
     */
    override fun lazyLoadData() {
        if (productList.isEmpty()) {
            getFromTab = false
            productPresenter.getProduct(page, categoryId, null, null, null, null, null, orderBy, sort, null)
        }
        if(homeBean == null)
            productPresenter.getHome()
        // Cleared after the first load so a later initData does not add the home headers again;
        // onDestroy restores it.
        Constant.FIRST_CREATE = false
    }

    /**
     * Updates the category and reuses lazyLoadData. When products are already loaded, the new
     * category is only stored and takes effect with the next request.
     */
    fun getData(position: String?) {
        categoryId = position
        lazyLoadData()
    }

    /**
     * Order matters here: the layout manager and adapter are attached before any header is added,
     * and header_category is added last so it sits below the home headers when they exist.
     */
    override fun initData() {
        with(recyclerview_child_home) {
            val layoutManager = LinearLayoutManager(activity).apply {
                orientation = LinearLayoutManager.VERTICAL

            }
            setLayoutManager(layoutManager)
            // The item animator is dropped so replaceAllItems redraws rows without change
            // animations.
            itemAnimator = null
            adapter = productAdapter
            addItemDecoration(DividerItemDecoration(activity, layoutManager.orientation))
        }
        if (Constant.FIRST_CREATE) {
            // Only a fragment that is visible during first creation becomes the home page and gets
            // the extra headers.
            if (isvisible) {
                isHomePage = true
                with(productAdapter) {
                    addHeaderView(header)
                    addHeaderView(header_price_tab)
                    addHeaderView(header_low_price)
                    addHeaderView(header_home_hot_category)
                    addHeaderView(header_home_ad_2)
                            addHeaderView(header_home_top_sales)

                }

                // The headers start hidden, and getHome shows each one once its module is present,
                // so an empty or failed home response leaves them out of sight.
                header.setVisibility(View.GONE)
                header_price_tab.setVisibility(View.GONE)
                header_low_price.setVisibility(View.GONE)
                header_home_hot_category.visibility = View.GONE
                header_home_ad_2.visibility = View.GONE
                header_home_top_sales.visibility = View.GONE
            }
        }

        productAdapter.addHeaderView(header_category)
        swiperefreshlayout_child_home.setCanRefresh(true)
        swiperefreshlayout_child_home.setCanLoad(true)
        // Pull-to-refresh resets to page 1 through refresh; loading more goes through the listener
        // below.
        swiperefreshlayout_child_home.setOnRefreshListener { refresh() }
        swiperefreshlayout_child_home.setLoadListener(object : LoadMoreSwipeRefreshLayout.LoadListener {
            override fun onLoad() {
                // isLock stops page from being advanced twice while a page is pending; only a
                // non-empty getProduct response clears it. For example, with page 2 and no lock,
                // onLoad moves to page 3 and locks. A second onLoad before the answer requests
                // page 3 again, and an empty answer leaves the lock set, so the next onLoad also
                // retries page 3.
                if (!isLock) {
                    page++
                    isLock = true
                }
                getFromTab = false
                // Load-more passes null in both price positions, so it does not send the range
                // held in lowPrice and highprice.
                productPresenter.getProduct(page, categoryId, null, null, null, null, null, orderBy, sort, null)
            }
        })

        //类别
        for (i in 0..8) {
            // Each of the nine tabs gets its own inflated view, whose CheckBox carries the label
            // and, for the price tab only, a sort icon.
            val v = LayoutInflater.from(activity).inflate(R.layout.tab_home_category, null)
            val tab = header_category.tablayout_header_category_total.newTab().setCustomView(v)
            var name: String? = null
            var drawable: Drawable? = null
            when(i) {
                0 -> name = getString(R.string.integrated)
                1 -> name = getString(R.string.value)
                2 -> name = getString(R.string.sales)
                3 -> {
                    name = getString(R.string.price)
                    drawable = ContextCompat.getDrawable(activity, R.drawable.ic_sequence_default)
                }
                // Labels for tabs 4 to 7 are literal strings matching the ranges the listener sets
                // below.
                4 -> name = "<10元"
                5 -> name = "10-20"
                6 -> name = "20-50"
                7 -> name = ">50元"
                8 -> name = getString(R.string.all)
            }
            // setCompoundDrawables uses the bounds already on the drawable, so they are set to its
            // minimum size first; for tabs other than 3, drawable is null and this is skipped.
            drawable?.setBounds(0, 0, drawable!!.minimumWidth, drawable!!.minimumHeight)
            (v.findViewById<View>(R.id.cb_search_tab) as CheckBox).apply {
                setCompoundDrawables(null, null, drawable, null)
                text = name
            }
            header_category.tablayout_header_category_total.addTab(tab)
            // The listener is attached only after the last tab is added. TabLayout selects the
            // first tab it receives, and attaching the listener later keeps that automatic
            // selection from firing a request.
            if (i == 8) {
                // Posted to the tab layout's queue so CommonUtil.setIndicator runs after the tabs
                // are in the hierarchy.
                header_category.tablayout_header_category_total.post {
                    CommonUtil.setIndicator(activity!!, header_category.tablayout_header_category_total, 5f)
                }
                header_category.tablayout_header_category_total.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
                    // Reselection is handled only for the price tab (position 3): it clears the
                    // rows, flips sort and its icon, and reloads page 1. From sort null or "ASC",
                    // sort becomes "DESC" with the down icon; from "DESC", it becomes "ASC" with
                    // the up icon.
                    override fun onTabReselected(tab: TabLayout.Tab?) {
                        //再次点击价格，切换顺序
                        if(tab?.position == 3) {
                            // Both the adapter rows and productList are emptied so the response
                            // replaces the list; getProduct then reattaches the adapter because
                            // productList is empty.
                            productAdapter.adapterManager.clearItems()
                            productList.clear()
                            val cb = tab.customView?.findViewById<View>(R.id.cb_search_tab) as CheckBox
                            val drawable: Drawable
                            if (sort == "DESC") {
                                sort = "ASC"
                                drawable = ContextCompat.getDrawable(activity, R.drawable.ic_sequence_top)
                            } else {
                                sort = "DESC"
                                drawable = ContextCompat.getDrawable(activity, R.drawable.ic_sequence_bottom)
                            }
                            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                            cb.setCompoundDrawables(null, null, drawable, null)
                            getFromTab = true
                            page = 1
                            isLock = false
                            productPresenter.getProduct(page, categoryId, null, null, lowPrice, highprice, null, orderBy, sort, null)
                        }
                    }

                    // Leaving a range tab (4 to 7) drops the range, so a sort tab chosen next
                    // requests without it; leaving tabs 0 to 3 or 8 keeps any range.
                    override fun onTabUnselected(tab: TabLayout.Tab?) {
                        if(tab?.position!! > 3 && tab?.position!! < 8) {
                            lowPrice = null
                            highprice = null
                        }
                    }

                    // Every selection clears the rows, records the new order or range, updates the
                    // price icon and requests page 1 with the full set of filters. Order tabs
                    // leave lowPrice and highprice as they are, and range tabs leave orderBy and
                    // sort as they are.
                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        productAdapter.adapterManager.clearItems()
                        productList.clear()
                        var drawable: Drawable? = null
                        var cb = tab?.customView?.findViewById<View>(R.id.cb_search_tab) as CheckBox
                        when (tab!!.position) {
                            0 -> {
                                orderBy = "views"
                                resetDrawable()
                            }
                            1 -> {
                                orderBy = "degree"
                                resetDrawable()
                            }
                            2 -> {
                                // Sales order always goes descending; tabs 0 and 1 keep whatever
                                // sort was set before.
                                orderBy = "sales_num"
                                sort = "DESC"
                                resetDrawable()
                            }
                            // Selecting the price tab sets ascending order with the up icon; the
                            // icon bound below is then placed on cb, which is the price tab's own
                            // CheckBox.
                            3 -> {
                                orderBy = "price"
                                if (tab.position == 3) {
                                    sort = "ASC"
                                    drawable = ContextCompat.getDrawable(activity, R.drawable.ic_sequence_top)
                                } else {
                                    sort = "DESC"
                                    drawable = ContextCompat.getDrawable(activity, R.drawable.ic_sequence_default)
                                    val tabAt = header_category.tablayout_header_category_total.getTabAt(3)
                                    cb = tabAt?.customView?.findViewById<View>(R.id.cb_search_tab) as CheckBox
                                }
                                drawable?.setBounds(0, 0, drawable!!.minimumWidth, drawable!!.minimumHeight)
                            }
                            4 -> {
                                // Range tabs send these strings as lowPrice and highprice;
                                // resetDrawable puts the neutral icon back on the price tab.
                                lowPrice = "0"
                                highprice = "10"
                                resetDrawable()
                            }
                            5 -> {
                                lowPrice = "10"
                                highprice = "20"
                                resetDrawable()
                            }
                            6 -> {
                                lowPrice = "20"
                                highprice = "50"
                                resetDrawable()
                            }
                            7 -> {
                                lowPrice = "50"
                                // Tab 7 sends "50" with a fixed upper bound instead of leaving
                                // highprice null.
                                highprice = "9999999"
                                resetDrawable()
                            }
                            8 -> {
                                lowPrice = null
                                highprice = null
                                resetDrawable()
                            }
                        }
                        // For every tab except 3, drawable is null here, which removes any end
                        // icon from the selected tab's own CheckBox.
                        cb.setCompoundDrawables(null, null, drawable, null)
                        // getFromTab makes getProduct scroll the list once the new rows arrive on
                        // the home page.
                        getFromTab = true
                        page = 1
                        isLock = false
                        productPresenter.getProduct(page, categoryId, null, null, lowPrice, highprice, null, orderBy, sort, null)
                    }

                })
            }
        }

        // The event is destructured into a tag and a payload. Both branches act only while this
        // fragment is visible, so hidden instances ignore the broadcast.
        rxSubscriptions.add(RxBus.toObserverable().subscribe { (what, obj) ->
            if (what == Constant.TAG_PRODUCT_CATEGORY) {
                if (isvisible) {
                    // A payload of "0" clears the category filter and also requests home data if
                    // none has arrived yet; any other value is used as the category id text.
                    if(obj.toString() == "0")
                    {
                        categoryId = null
                        if(homeBean == null)
                            productPresenter.getHome()
                    } else
                        categoryId = obj.toString()
                    // Unlike a tab change, a category change keeps the current range, orderBy and
                    // sort, and it resets page and the lock before requesting page 1.
                    productAdapter.adapterManager.clearItems()
                    productList.clear()
                    getFromTab = false
                    page = 1
                    isLock = false
                    productPresenter.getProduct(page, categoryId, null, null, lowPrice, highprice, null, orderBy, sort, null)
                }

            } else if (what == Constant.TAG_LOGIN_SUCCESS) {
                if (isvisible) {
                    // The indicator is shown by hand because refresh is called directly rather
                    // than by a pull.
                    swiperefreshlayout_child_home.isRefreshing = true
                    refresh()
                }
            }
        })

    }

    /**
     * Goes back to page 1 without clearing productList, so the first page is appended to what is
     * already listed and then de-duplicated in getProduct. Like load-more, it passes null for the
     * price range.
     */
    private fun refresh() {
        page = 1
        getFromTab = false
        productPresenter.getProduct(1, categoryId, null, null, null, null, null, orderBy, sort, null)
    }

    //reset the price drawable
    private fun resetDrawable() {
        // Restores the neutral icon on the price tab (index 3) whichever tab was chosen, so
        // leaving the price order removes the up or down arrow.
        val pd = ContextCompat.getDrawable(activity, R.drawable.ic_sequence_default)
        pd.setBounds(0, 0, pd.minimumWidth, pd.minimumHeight)
        val tabAt = header_category.tablayout_header_category_total.getTabAt(3)
        val cb = tabAt?.customView?.findViewById<View>(R.id.cb_search_tab) as CheckBox
        cb.setCompoundDrawables(null, null, pd, null)
    }

    /**
     * Stores the response and fills each header whose module is present, making it visible; a
     * missing module leaves its header as it was. Click listeners read homeBean again when tapped.
     */
    override fun getHome(t: Home) {
        homeBean = t
        homeBean?.data?.MODULE_HDP?.let {
            if (it.isNotEmpty()) {
                // Only the first slide's image is loaded, as a bitmap with a small thumbnail, into
                // a BannerBitmapTarget that also receives the whole list.
                Glide.with(this).load(it[0]?.thumb).asBitmap().thumbnail(0.1f).into(BannerBitmapTarget(it, this))
                header.setVisibility(View.VISIBLE)
            }
        }
        homeBean?.data?.MODULE_TOPIC_1?.let {
            header_low_price.findViewById<TextView>(R.id.tv_header_low_price_title).setText(it?.title)
            header_low_price.findViewById<TextView>(R.id.tv_header_low_price_introduce).setText(it?.introduce)
            // The total is embedded in fixed text after a line break; for example, total 25 gives
            // a second line reading "25件>>".
            header_low_price.findViewById<TextView>(R.id.tv_header_low_price_total).setText("查看全部\n${it?.total}件>>")
            header_low_price.findViewById<LinearLayout>(R.id.layout_header_home_low_price)?.setOnClickListener {
                activity.startActivity<TopActivity>("banner" to homeBean?.data?.MODULE_TOPIC_1!!, "type" to "topic")
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            }

            // When items is not empty, the four slots are filled from items 0 to 3 in order. Slots
            // 1 and 4 show a plain price and title; slots 2 and 3 pass the discount label, the
            // price part and colorPrimary to CommonUtil.highlight.
            it?.items?.let {
                if (it.isNotEmpty()) {
                    Glide.with(this).load(it[0]?.pic).placeholder(R.drawable.placeholder).error(R.drawable.empty_placeholder).crossFade(500).thumbnail(0.1f).diskCacheStrategy(DiskCacheStrategy.ALL).into(header_low_price.findViewById<ImageView>(R.id.iv_header_low_price_icon1))
                    header_low_price.findViewById<TextView>(R.id.tv_header_low_price_price1).setText("￥${it[0].price}")
                    header_low_price.findViewById<TextView>(R.id.tv_header_low_price_title1).setText(it[0].d_title)
                    header_low_price.findViewById<ImageView>(R.id.iv_header_low_price_icon1).setOnClickListener {
                        // Each slot opens GoodsInfoActivity with the product at the same index,
                        // read from homeBean at tap time.
                        activity.startActivity<GoodsInfoActivity>("product" to homeBean?.data?.MODULE_TOPIC_1?.items!![0])
                        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                    }

                    Glide.with(this).load(it[1].pic).placeholder(R.drawable.placeholder).error(R.drawable.empty_placeholder).crossFade(500).thumbnail(0.1f).diskCacheStrategy(DiskCacheStrategy.ALL).into(header_low_price.findViewById<ImageView>(R.id.iv_header_low_price_icon2))
                    header_low_price.findViewById<TextView>(R.id.tv_header_low_price_price2).setText(CommonUtil.highlight(getString(R.string.discount) + "￥" + it[1].price, "￥" + it[1].price, ContextCompat.getColor(activity, R.color.colorPrimary)))
                    header_low_price.findViewById<ImageView>(R.id.iv_header_low_price_icon2).setOnClickListener {
                        activity.startActivity<GoodsInfoActivity>("product" to homeBean?.data?.MODULE_TOPIC_1?.items!![1])
                        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                    }

                    Glide.with(this).load(it[2].pic).placeholder(R.drawable.placeholder).error(R.drawable.empty_placeholder).crossFade(500).thumbnail(0.1f).diskCacheStrategy(DiskCacheStrategy.ALL).into(header_low_price.findViewById<ImageView>(R.id.iv_header_low_price_icon3))
                    header_low_price.findViewById<TextView>(R.id.tv_header_low_price_price3).setText(CommonUtil.highlight(getString(R.string.discount) + "￥" + it[2].price, "￥" + it[2].price, ContextCompat.getColor(activity, R.color.colorPrimary)))
                    header_low_price.findViewById<ImageView>(R.id.iv_header_low_price_icon3).setOnClickListener {
                        activity.startActivity<GoodsInfoActivity>("product" to homeBean?.data?.MODULE_TOPIC_1?.items!![2])
                        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                    }

                    Glide.with(this).load(it[3].pic).placeholder(R.drawable.placeholder).error(R.drawable.empty_placeholder).crossFade(500).thumbnail(0.1f).diskCacheStrategy(DiskCacheStrategy.ALL).into(header_low_price.findViewById<ImageView>(R.id.iv_header_low_price_icon4))
                    header_low_price.findViewById<TextView>(R.id.tv_header_low_price_price4).setText("￥" + it[3].price)
                    header_low_price.findViewById<TextView>(R.id.tv_header_low_price_title2).setText(it[3].d_title)
                    header_low_price.findViewById<ImageView>(R.id.iv_header_low_price_icon4).setOnClickListener {
                        activity.startActivity<GoodsInfoActivity>("product" to homeBean?.data?.MODULE_TOPIC_1?.items!![3])
                        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                    }
                    // The section is shown only after all four slots are set.
                    header_low_price.setVisibility(View.VISIBLE)
                }
            }
        }
        //品牌墙
        homeBean?.data?.MODULE_BRAND?.let {

            // Fixed title; its first line is the part passed for highlighting in colorBlue.
            header_home_brand.findViewById<TextView>(R.id.tv_header_brand_title).setText(CommonUtil.highlight("品牌白菜区\n大品牌赔本卖", "品牌白菜区", ContextCompat.getColor(activity, R.color.colorBlue)))
            // One tab per brand, each with an inflated icon view. The header becomes visible as
            // soon as one brand is added, so an empty list leaves it hidden.
            for (brand in it) {
                val v = LayoutInflater.from(activity).inflate(R.layout.tab_home_brand, null)
                val tab = header_home_brand.findViewById<TabLayout>(R.id.tablayout_header_brand).newTab().setCustomView(v)
                val ivIcon = v.findViewById<View>(R.id.iv_tab_home_brand) as ImageView
                Glide.with(this).load(brand?.thumb).placeholder(R.drawable.placeholder).error(R.drawable.empty_placeholder).crossFade(500).thumbnail(0.1f).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivIcon)
                header_home_brand.findViewById<TabLayout>(R.id.tablayout_header_brand).addTab(tab)
                header_home_brand.setVisibility(View.VISIBLE)
            }
            // BrandTabListener gets the same brand list, so tab positions line up with list
            // indices.
            header_home_brand.findViewById<TabLayout>(R.id.tablayout_header_brand).addOnTabSelectedListener(BrandTabListener(it, this))

        }

        //第二个专题
        homeBean?.data?.MODULE_TOPIC_2?.let {

            header_home_special.findViewById<TextView>(R.id.tv_header_special_title).setText(it?.title)
            header_home_special.findViewById<TextView>(R.id.tv_header_special_introduce).setText(it?.introduce)
            header_home_special.findViewById<TextView>(R.id.tv_header_special_total).setText("查看全部\n${it?.total}件>>")
            header_home_special.findViewById<LinearLayout>(R.id.layout_header_special)?.setOnClickListener {
                activity.startActivity<TopActivity>("banner" to homeBean?.data?.MODULE_TOPIC_2!!, "type" to "topic")
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            }

            it?.items?.let {
                if (it.isNotEmpty()) {
                    // Keeps at most the first three items for a three-column grid: with ten items
                    // only indices 0 to 2 are shown, and with two items both are.
                    val list = mutableListOf<Product>()
                    it?.forEachIndexed { index, product -> if(index < 3) list.add(product) }
                    val adapter = SpecialAdapter(R.layout.item_home_special, list, this)
                    val layoutManager = GridLayoutManager(activity, 3)
                    header_home_special.findViewById<RecyclerView>(R.id.recyclerview_header_special).apply {
                        setLayoutManager(layoutManager)
                        itemAnimator = null
                        addItemDecoration(GridDividerItemDecoration(1, ContextCompat.getColor(activity, R.color.colorDivider)))
                        setAdapter(adapter)
                    }
                }
            }

            header_home_special.setVisibility(View.VISIBLE)
        }

        //第一张广告图
        homeBean?.data?.MODULE_BANNER_1?.let {
            // Loaded as a Bitmap so its real size is known before it is displayed.
            Glide.with(this).load(it?.thumb).asBitmap().placeholder(R.drawable.placeholder).error(R.drawable.empty_placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                    //根据不同的图片显示不同的高度尺寸
                    val params = header_home_ad_1.findViewById<ImageView>(R.id.iv_header_ad_1).getLayoutParams()
                    // Height is scaled to the screen width, keeping the image's ratio: a 750 by
                    // 300 bitmap on a 1080-wide screen gives scale 0.4 and a height of 432.
                    val scale = (resource!!.height.toFloat() / resource!!.width.toFloat())
                    val h = (Constant.SCREEN_WIDTH * scale).toInt()
                    params?.width = Constant.SCREEN_WIDTH
                    params?.height = h
                    header_home_ad_1.findViewById<ImageView>(R.id.iv_header_ad_1).setLayoutParams(params)
                    header_home_ad_1.findViewById<ImageView>(R.id.iv_header_ad_1).setImageBitmap(resource)
                }
            })
            header_home_ad_1.findViewById<ImageView>(R.id.iv_header_ad_1).setOnClickListener {
                // Type "LIST" opens TopActivity with the banner and type "AD"; any other type
                // opens WebActivity with the banner's gotoX as the url.
                if (homeBean?.data?.MODULE_BANNER_1!!.type == "LIST") {
                    activity.startActivity<TopActivity>("banner" to homeBean?.data?.MODULE_BANNER_1!!, "type" to "AD")
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                } else {
                    activity.startActivity<WebActivity>("url" to homeBean?.data?.MODULE_BANNER_1!!.gotoX!!)
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                }
            }

            header_home_ad_1.setVisibility(View.VISIBLE)
        }

        //热门分类
        homeBean?.data?.MODULE_CATEGORY?.let {
            it?.let {
                if (it.isNotEmpty()) {
                    // The last two categories feed the two text links below, while the first eight
                    // fill a four-column grid. With ten categories these are indices 8 and 9 and 0
                    // to 7; with fewer, the two sets overlap.
                    val lastTwo = it.takeLast(2)
                    val list = mutableListOf<Home.DataBean.MODULECATEGORYBean>()
                    it?.forEachIndexed { index, modulecategoryBean -> if(index < 8) list.add(modulecategoryBean) }
                    val adapter = HotCategoryAdapter(R.layout.item_header_hot_category, list, this)
                    val layoutManager = GridLayoutManager(activity, 4)
                    header_home_hot_category.findViewById<RecyclerView>(R.id.recyclerview_header_hot_category).apply {
                        setLayoutManager(layoutManager)
                        itemAnimator = null
                        setAdapter(adapter)
                    }

                    header_home_hot_category.findViewById<TextView>(R.id.tv_header_hot_category_total).setText(lastTwo[0].cname)
                    header_home_hot_category.findViewById<TextView>(R.id.tv_header_hot_category_total2).setText(lastTwo[1].cname)
                    header_home_hot_category.findViewById<TextView>(R.id.tv_header_hot_category_total).setOnClickListener(HotCategoryClickListener1(lastTwo, this))
                    header_home_hot_category.findViewById<TextView>(R.id.tv_header_hot_category_total2).setOnClickListener(HotCategoryClickListener2(lastTwo, this))
                }
            }

            // The header is shown whenever the module is present, even when its list is empty.
            header_home_hot_category.visibility = View.VISIBLE
        }

        //第二张广告图
        homeBean?.data?.MODULE_BANNER_2?.let {
            // Same sizing as the first banner, but drawn into header_home_ad_2's own copy of
            // iv_header_ad_1.
            Glide.with(this).load(it?.thumb).asBitmap().placeholder(R.drawable.placeholder).error(R.drawable.empty_placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                    //根据不同的图片显示不同的高度尺寸
                    val params = header_home_ad_2.findViewById<ImageView>(R.id.iv_header_ad_1).getLayoutParams()
                    val scale = (resource!!.height.toFloat() / resource!!.width.toFloat())
                    val h = (Constant.SCREEN_WIDTH * scale).toInt()
                    params?.width = Constant.SCREEN_WIDTH
                    params?.height = h
                    header_home_ad_2.findViewById<ImageView>(R.id.iv_header_ad_1).setLayoutParams(params)
                    header_home_ad_2.findViewById<ImageView>(R.id.iv_header_ad_1).setImageBitmap(resource)
                }
            })
            header_home_ad_2.findViewById<ImageView>(R.id.iv_header_ad_1).setOnClickListener {
                // Same routing rule as the first banner, reading MODULE_BANNER_2.
                if (homeBean?.data?.MODULE_BANNER_2!!.type == "LIST") {
                    activity.startActivity<TopActivity>("banner" to homeBean?.data?.MODULE_BANNER_2!!, "type" to "AD")
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                } else {
                    activity.startActivity<WebActivity>("url" to homeBean?.data?.MODULE_BANNER_2!!.gotoX!!)
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                }
            }

            header_home_ad_2.setVisibility(View.VISIBLE)
        }

        //热销top100
        homeBean?.data?.let {
            it?.MODULE_TOP100?.let {

                val list = mutableListOf<Product>()
                // Keeps the first seven products; 100 items yield indices 0 to 6.
                it?.forEachIndexed { index, product -> if(index < 7) list.add(product) }

                // This extra view is added as an adapter header and opens TopActivity with isTop
                // set to 1.
                val v = LayoutInflater.from(activity).inflate(R.layout.item_home_top_sales, null)
                v.setOnClickListener {
                    activity.startActivity<TopActivity>("isTop" to 1)
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                }
                val adapter = TopSalesAdapter(R.layout.item_home_special, list, this)
                adapter.addHeaderView(v)
                val layoutManager = GridLayoutManager(activity, 4)

                header_home_top_sales.findViewById<RecyclerView>(R.id.recyclerview_header_top_sales).apply {
                    setLayoutManager(layoutManager)
                    itemAnimator = null
                    addItemDecoration(GridDividerItemDecoration(1, ContextCompat.getColor(activity, R.color.colorDivider)))
                    setAdapter(adapter)
                }

                header_home_top_sales.setVisibility(View.VISIBLE)
            }
        }

        // These five shortcuts are wired and shown on every home response, whatever modules it
        // holds, each opening TopActivity with different extras.
        header_price_tab.findViewById<ImageView>(R.id.iv_1).setOnClickListener {
            activity.startActivity<TopActivity>("price" to 1.0)
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
        }
        header_price_tab.findViewById<ImageView>(R.id.iv_99).setOnClickListener {
            activity.startActivity<TopActivity>("price" to 9.9)
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
        }
        header_price_tab.findViewById<ImageView>(R.id.iv_199).setOnClickListener {
            activity.startActivity<TopActivity>("price" to 19.9)
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
        }
        header_price_tab.findViewById<ImageView>(R.id.iv_100).setOnClickListener {
            activity.startActivity<TopActivity>("quanprice" to 1)
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
        }
        header_price_tab.findViewById<ImageView>(R.id.iv_zt).setOnClickListener {
            activity.startActivity<TopActivity>("topicid" to "33", "type" to "topic")
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
        }
        header_price_tab.setVisibility(View.VISIBLE)

        // Puts the list back at the top after the headers change height.
        recyclerview_child_home.scrollTo(0, 0)
        recyclerview_child_home.scrollToPosition(0)
    }

    /**
     * Handles every product response: stops both indicators, shows the category bar and total
     * count, then merges the batch into productList.
     */
    override fun getProduct(t: ProductData) {

        swiperefreshlayout_child_home?.setLoading(false)
        swiperefreshlayout_child_home?.setRefreshing(false)
        header_category.tablayout_header_category_total?.setVisibility(View.VISIBLE)

        // Only the number is highlighted: totalsize 120 gives "120件好货" with "120" in colorPrimary.
        val total = CommonUtil.highlight("${t.totalsize}件好货", "${t.totalsize}", ContextCompat.getColor(activity, R.color.colorPrimary))

        header_category.tv_header_category_total?.setText(total)
        if (t.items!!.isNotEmpty()) {
            if (productList.isEmpty()) {
                // The first non-empty batch after a clear hands the adapter and RecyclerView to
                // the swipe layout.
                swiperefreshlayout_child_home.setAdapter(productAdapter, recyclerview_child_home)
            }
            isLock = false
            productList.addAll(t.items!!)
            // distinct keeps the first occurrence by Product equality, so a page that overlaps
            // earlier ones, as after refresh, adds only new products.
            productList = productList.distinct().toMutableList()
            productAdapter.adapterManager.replaceAllItems(productList)
        } else {
            // An empty batch shows the no_more toast only when something is already listed; an
            // empty first page leaves the list empty without the toast.
            if(productList.isNotEmpty())
                activity.toast(R.string.no_more)
        }
        // Scrolls to adapter position 6 only on the home page, only while visible, and only after
        // a tab-driven request.
        if(isvisible && isHomePage && getFromTab)
            smoothMoveToPosition(6)
    }

    /**
     * Compares the target with the layout positions of the first and last attached children and
     * picks one of three scrolls.
     */
    private fun smoothMoveToPosition(position: Int) {
        val firstItem = recyclerview_child_home.getChildLayoutPosition(recyclerview_child_home.getChildAt(0))
        val lastItem = recyclerview_child_home.getChildLayoutPosition(recyclerview_child_home.getChildAt(recyclerview_child_home.childCount - 1))
        if (position < firstItem) { // 第一种可能:跳转位置在第一个可见位置之前
            recyclerview_child_home.smoothScrollToPosition(position)

        } else if (position <= lastItem) { // 第二种可能:跳转位置在第一个可见位置之后
            // The target is on screen, so the list scrolls by that child's top offset to bring it
            // to the top edge. For example, with positions 2 to 8 attached and target 6,
            // movePosition is 4 and the list scrolls by the top of child 4.
            val movePosition = position - firstItem
            if (movePosition >= 0 && movePosition < recyclerview_child_home.childCount) {
                val top = recyclerview_child_home.getChildAt(movePosition).getTop()
                recyclerview_child_home.smoothScrollBy(0, top)
            }

        } else { // 第三种可能:跳转位置在最后可见项之后
            // Past the last attached child, smoothScrollToPosition scrolls until the target comes
            // into view.
            recyclerview_child_home.smoothScrollToPosition(position)
        }
    }

    override fun getTopicProduct(t: ProductData) {
        TODO("not implemented")
    }

    override fun getTopicOrBrand(t: MutableList<Banner>) {
        TODO("not implemented")
    }

    /**
     * The base loading display is used only while nothing is listed, so refresh and load-more keep
     * the current rows on screen.
     */
    override fun showLoading() {
        if (productList.isEmpty()) {
            super.showLoading()
        }
    }

    /**
     * The indicators are always stopped; the base empty state is shown only when no products are
     * listed.
     */
    override fun noData() {
        swiperefreshlayout_child_home?.setRefreshing(false)
        swiperefreshlayout_child_home?.setLoading(false)
        if (productList.isEmpty()) {
            super.noData()
        }
    }

    /**
     * Re-arms the flag so the next fragment created adds the home headers again.
     */
    override fun onDestroy() {
        super.onDestroy()
        Constant.FIRST_CREATE = true
    }

}
