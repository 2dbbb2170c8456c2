/*
 * Builds a product list screen whose filters (category, keyword, price range, coupon value, top or
 * hot flags) are read from intent extras into mutable fields in initData. The same fields feed
 * three request paths, chosen by the type extra and banner url: the first load, paging in onLoad
 * and refresh. The header tabs and login events reach the presenter only by changing those fields
 * and calling refresh. The presenter answers through getProduct or getTopicProduct, which merge
 * each page into productList and push it to the adapter. Each request site reads the fields at
 * call time, so a tab listener must set them before it calls refresh.
 */
package com.elrolio.sale

import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.heaven7.adapter.QuickRecycleViewAdapter
import com.heaven7.core.util.ViewHelper
import com.elrolio.sale.base.BaseActivity
import com.elrolio.sale.bean.Banner
import com.elrolio.sale.bean.Home
import com.elrolio.sale.bean.Product
import com.elrolio.sale.bean.ProductData
import com.elrolio.sale.contract.ProductContract
import com.elrolio.sale.module.Constant
import com.elrolio.sale.module.RxBus
import com.elrolio.sale.presenter.ProductPresenter
import com.elrolio.sale.util.CommonUtil
import com.elrolio.sale.views.EmptyView
import com.elrolio.sale.views.LoadMoreSwipeRefreshLayout
import kotlinx.android.synthetic.main.activity_top.*
import kotlinx.android.synthetic.main.header_category.view.*
import kotlinx.android.synthetic.main.tab_home_category.view.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * Lists products filtered by the intent extras, with a header of sort and price tabs,
 * pull-to-refresh and paging. Which presenter call runs depends on "type", the AD banner url and
 * categoryId, and is picked the same way in initData, onLoad and refresh, which the tabs also use.
 */
class TopActivity : BaseActivity(), ProductContract.View {
    /**
     * Source of what the list shows. The response callbacks reassign it to a de-duplicated copy
     * and hand that to the adapter with replaceAllItems. The tab listeners clear it before
     * refetching so a new filter starts from an empty list.
     */
    private var productList = mutableListOf<Product>()

    private val productPresenter by lazy {
        ProductPresenter(this)
    }
    /**
     * Filled from the banner or topicid extra. getTopicProduct is called with categoryId!!, so a
     * non-null type without either extra throws there.
     */
    private var categoryId: String? = null
    /**
     * Only the exact values 1.0, 9.9 and 19.9 choose a range in initData. Any other value,
     * including the 0.0 default, leaves the price bounds null.
     */
    private var price: Double? = null
    private var lowPrice: String? = null
    private var highprice: String? = null
    private var keyword: String? = null
    /**
     * Stays "ID" until the isHot extra or a tab selection replaces it. Leaving tab 2 sets it to
     * null unless isHot is 1.
     */
    private var orderBy: String? = "ID"
    private var sort: String? = null
    /**
     * Null unless the intent sent a value other than -1.
     */
    private var isTop100: Int? = null
    /**
     * Only 1 is kept. Any other value becomes null.
     */
    private var isHot: Int? = null
    private var isClear = false
    /**
     * Inflated without a parent and added as the adapter header. It holds the nine filter tabs and
     * the total-count text.
     */
    private val header_category: View by lazy {
        LayoutInflater.from(this).inflate(R.layout.header_category, null);
    }
    private val productAdapter by lazy {
        object : QuickRecycleViewAdapter<Product>(R.layout.item_product, productList) {
            override fun onBindData(context: Context?, position: Int, item: Product?, itemLayoutId: Int, helper: ViewHelper?) {
                // Loads the product image with a placeholder while loading and a separate image on
                // error. It shows a 10% thumbnail first and cross-fades over 500 ms.
                Glide.with(this@TopActivity).load(item?.pic)
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.empty_placeholder)
                        .crossFade(500)
                        .thumbnail(0.1f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(helper?.getView<ImageView>(R.id.iv_item_product_icon))
                // Strike-through is added to the paint's other flags.
                helper?.getView<TextView>(R.id.tv_item_product_tb_price)?.paint?.let { it.flags = it.flags or Paint.STRIKE_THRU_TEXT_FLAG }

                // When item is null, the string templates print "null". Only istmall equal to 1
                // picks the Tmall price label.
                helper?.setText(R.id.tv_item_product_title, item?.d_title)
                        ?.setText(R.id.tv_item_product_coupon, "${item?.quan_price}元券")
                        ?.setText(R.id.tv_item_product_sale, "月销${item?.sales_num}件")
                        ?.setText(R.id.tv_item_product_tb_tag, if (item?.istmall?.toInt() == 1) getString(R.string.tmall_price) else getString(R.string.tb_price))
                        ?.setText(R.id.tv_item_product_discount_price, "¥${item?.price}")
                        ?.setText(R.id.tv_item_product_tb_price, item?.org_price)
                        ?.setRootOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // item!! throws if the row was bound without a product.
                                startActivity<GoodsInfoActivity>("product" to item!!)
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            }
                        })
            }
        }
    }

    /**
     * Supplies the view that the base class uses for the empty state.
     */
    override fun getEmptyview(): EmptyView {
        return emptyview_top
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_top)
    }

    private var url: String? = null
    private var topic: String? = null
    private var quanprice: Int? = null
    /**
     * Extras are read in a fixed order, and later ones overwrite the title and categoryId. With
     * both banner and keyword, the title shows the keyword. A topicid replaces the banner's ID and
     * sets the topic title.
     */
    override fun initData() {
        intent.getSerializableExtra("banner")?.apply {
            val banner = this as Banner
            categoryId = banner.ID
            tvTitle?.text = banner.title
            url = banner.gotoX
        }
        keyword = intent.getStringExtra("keyword")
        if (keyword != null)
            tvTitle?.text = keyword
        // -1 is the default for a missing extra and is mapped to null, so only a real value
        // reaches getProduct.
        isTop100 = intent.getIntExtra("isTop", -1)
        isTop100 = if (isTop100 == -1)
            null
        else
            isTop100
        isHot = intent.getIntExtra("isHot", -1)
        // A hot listing starts sorted by sales_num descending. Tab 2 is preselected further down
        // to match.
        isHot = if (isHot == 1) {
            sort = "DESC"
            orderBy = "sales_num"
            isHot
        } else
            null
        price = intent.getDoubleExtra("price", 0.0)
        // Exact Double comparison: an extra of 9.90 matches, but 9.899 falls through and no bound
        // is set. The 1.0 case uses -99999 as its lower bound.
        if (price == 1.0) {
            tvTitle?.text = getString(R.string.s_1)
            lowPrice = "-99999"
            highprice = "1"
        } else if (price == 9.9) {
            tvTitle?.text = getString(R.string.s9_9)
            lowPrice = "0"
            highprice = "10"
        } else if (price == 19.9) {
            tvTitle?.text = getString(R.string.s19_9)
            lowPrice = "10"
            highprice = "20"
        }
        // A coupon value of 0, which is also the default, means no coupon filter. Any other value
        // also switches the title.
        quanprice = intent.getIntExtra("quanprice", 0)
        quanprice = if (quanprice == 0)
            null
        else {
            tvTitle?.text = getString(R.string.s100)
            quanprice
        }
        if (intent.getStringExtra("topicid") != null) {
            categoryId = intent.getStringExtra("topicid")
            tvTitle?.text = getText(R.string.s_topic)
        }
        // With type "AD" and a banner url, products come from that url. Any other non-null type
        // uses the topic call by categoryId. With no type, the general product query runs with
        // every filter field.
        topic = intent.getStringExtra("type")
        if (topic != null)
            if ("AD" == topic && url != null)
                productPresenter.getTopicProductByUrl(url, 1, lowPrice, highprice, orderBy, sort)
            else
                productPresenter.getTopicProduct(1, categoryId!!, lowPrice, highprice, orderBy, sort)
        else
            productPresenter.getProduct(1, categoryId, isTop100, null, lowPrice, highprice, quanprice, orderBy, sort, keyword)
        // The divider decoration uses the same vertical orientation as the layout manager.
        val linearLayoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        recyclerview_top.apply {
            layoutManager = linearLayoutManager
            itemAnimator = null
            adapter = productAdapter
            addItemDecoration(DividerItemDecoration(this@TopActivity, linearLayoutManager.orientation))
        }
        productAdapter.addHeaderView(header_category)
        // Enables both pull-to-refresh and load-more on the custom swipe layout.
        swiperefreshlayout_top.setCanRefresh(true)
        swiperefreshlayout_top.setCanLoad(true)
        swiperefreshlayout_top.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                refresh()
            }
        })
        swiperefreshlayout_top.setLoadListener(object : LoadMoreSwipeRefreshLayout.LoadListener {
            override fun onLoad() {
                // page advances only while isLock is false. isLock is set here and cleared when a
                // non-empty page arrives, so repeated load calls before a response reuse the same
                // page number instead of skipping ahead.
                if (!isLock) {
                    page += 1
                    isLock = true
                }
                if (topic != null)
                    if ("AD" == topic && url != null)
                        productPresenter.getTopicProductByUrl(url, page, lowPrice, highprice, orderBy, sort)
                    else
                        productPresenter.getTopicProduct(page, categoryId!!, lowPrice, highprice, orderBy, sort)
                else
                    productPresenter.getProduct(page, categoryId, isTop100, null, lowPrice, highprice, quanprice, orderBy, sort, keyword)
            }
        })
        // Builds tabs 0 to 8: integrated, value, sales, price (with a sort arrow), four price
        // ranges and all. Each tab is a custom view whose CheckBox carries the title and optional
        // right-hand drawable.
        repeat(9) {
            val tabView = LayoutInflater.from(this@TopActivity).inflate(R.layout.tab_home_category, null)
            header_category.tablayout_header_category_total.newTab().setCustomView(tabView).apply {
                val cb = tabView.cb_search_tab
                val drawable: Drawable?
                val title: String?
                when (it) {
                    0 -> {
                        drawable = null
                        title = getString(R.string.integrated)
                    }
                    1 -> {
                        title = getString(R.string.value)
                        drawable = null
                    }
                    2 -> {
                        drawable = null
                        title = getString(R.string.sales)
                    }
                    3 -> {
                        drawable = ContextCompat.getDrawable(this@TopActivity, R.drawable.ic_sequence_default)
                        title = getString(R.string.price)
                    }
                    4 -> {
                        drawable = null
                        title = "<10元"
                    }
                    5 -> {
                        drawable = null
                        title = "10-20"
                    }
                    6 -> {
                        drawable = null
                        title = "20-50"
                    }
                    7 -> {
                        drawable = null
                        title = ">50元"
                    }
                    8 -> {
                        drawable = null
                        title = getString(R.string.all)
                    }
                    else -> {
                        drawable = null
                        title = null
                    }
                }
                drawable?.apply {
                    // setCompoundDrawables draws by the drawable's own bounds, so without
                    // setBounds the arrow would have zero size.
                    this.setBounds(0, 0, minimumWidth, minimumHeight)
                }
                cb.setCompoundDrawables(null, null, drawable, null)
                cb.text = title
                header_category.tablayout_header_category_total.addTab(this)
            }
        }
        // The tab listener is not attached yet, so this selection only updates the header. It does
        // not trigger a second request on top of the one already sent above.
        if (isHot == 1) {
            header_category.tablayout_header_category_total.getTabAt(2)?.apply {
                this.select()
            }
        }

        // Posted so the indicator is adjusted after the tab layout has been measured and laid out.
        header_category.tablayout_header_category_total.post {
            CommonUtil.setIndicator(this@TopActivity, header_category.tablayout_header_category_total, 5f)
        }
        header_category.tablayout_header_category_total.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                // Tapping the price tab again toggles the price sort direction
                if (tab?.position == 3) {
                    productAdapter.adapterManager.clearItems()
                    productList.clear()
                    val cb = tab!!.customView?.findViewById<View>(R.id.cb_search_tab) as CheckBox
                    val drawable: Drawable
                    // Toggles the direction. If sort is DESC it becomes ASC with the up arrow. If
                    // it is ASC or null it becomes DESC with the down arrow.
                    if (sort == "DESC") {
                        sort = "ASC"
                        drawable = ContextCompat.getDrawable(this@TopActivity, R.drawable.ic_sequence_top)
                    } else {
                        sort = "DESC"
                        drawable = ContextCompat.getDrawable(this@TopActivity, R.drawable.ic_sequence_bottom)
                    }
                    drawable.apply {
                        this.setBounds(0, 0, minimumWidth, minimumHeight)
                    }

                    cb.setCompoundDrawables(null, null, drawable, null)
                    isClear = true
                    // Unlocks paging, and refresh restarts from page 1 with the new direction on
                    // the already-cleared list.
                    isLock = false
                    refresh()
                }
            }

            // Every selection empties the list and refetches from page 1. Tabs 4
            // to 8 replace any price range set from the intent. Tabs 0 and 1 keep whatever sort
            // was last set.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                productAdapter.adapterManager.clearItems()
                productList.clear()
                var cb = tab?.customView?.findViewById<View>(R.id.cb_search_tab) as CheckBox
                val drawable: Drawable?
                when (tab?.position) {
                    0 -> {
                        // Tabs 0 and 1 change only orderBy. resetDrawable puts the price tab back
                        // to its neutral arrow.
                        orderBy = "views"
                        drawable = null
                        resetDrawable()
                    }
                    1 -> {
                        orderBy = "degree"
                        drawable = null
                        resetDrawable()
                    }
                    2 -> {
                        orderBy = "sales_num"
                        // Sales always sorts descending, whatever direction the price tab last
                        // used.
                        sort = "DESC"
                        drawable = null
                        resetDrawable()
                    }
                    3 -> {
                        // The first selection of the price tab sorts ascending with the up arrow.
                        // Tapping it again goes through onTabReselected.
                        orderBy = "price"
                        if (tab?.position == 3) {
                            sort = "ASC"
                            drawable = ContextCompat.getDrawable(this@TopActivity, R.drawable.ic_sequence_top)
                        } else {
                            sort = "DESC"
                            drawable = ContextCompat.getDrawable(this@TopActivity, R.drawable.ic_sequence_default)
                            cb = header_category.tablayout_header_category_total.getTabAt(3)?.customView?.findViewById<View>(R.id.cb_search_tab) as CheckBox
                        }
                        drawable?.apply {
                            this.setBounds(0, 0, minimumWidth, minimumHeight)
                        }
                    }
                    4 -> {
                        lowPrice = "0"
                        highprice = "10"
                        drawable = null
                        resetDrawable()
                    }
                    5 -> {
                        lowPrice = "10"
                        highprice = "20"
                        drawable = null
                        resetDrawable()
                    }
                    6 -> {
                        lowPrice = "20"
                        highprice = "50"
                        drawable = null
                        resetDrawable()
                    }
                    7 -> {
                        lowPrice = "50"
                        // 9999999 serves as an open upper bound for the over-50 range.
                        highprice = "9999999"
                        drawable = null
                        resetDrawable()
                    }
                    8 -> {
                        // The "all" tab removes price bounds, including any set from the price
                        // extra.
                        lowPrice = null
                        highprice = null
                        drawable = null
                        resetDrawable()
                    }
                    else -> {
                        drawable = null
                    }
                }
                // Tabs other than 3 get a null drawable here. Their CheckBox shows no icon, and
                // the price tab's arrow was already reset by resetDrawable.
                cb.setCompoundDrawables(null, null, drawable, null)
                isClear = true
                isLock = false
                refresh()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // TabLayout reports the old tab as unselected before the new one as selected.
                // Moving from tab 2 to tab 0 therefore clears sort, and tab 0 then sets orderBy
                // "views". For a hot listing the sales sort is kept.
                if (tab?.position == 2 && isHot != 1) {
                    orderBy = null
                    sort = null
                }
                // Leaving a range tab (4 to 7) clears its bounds before the next tab sets its own.
                // Moving from tab 5 to tab 1 thus ends with no price filter. tab!! throws if the
                // callback passes null.
                if (tab!!.position > 3 && tab.position < 8) {
                    lowPrice = null
                    highprice = null
                }
            }

        })
        // On login success the list refetches from page 1 with the spinner shown. productList is
        // not cleared, so the new page is merged with the current items.
        rxSubscriptions.add(RxBus.toObserverable().subscribe {
            val (msgWhat, strMsg) = it
            when (msgWhat) {
                Constant.TAG_LOGIN_SUCCESS -> {
                    swiperefreshlayout_top.isRefreshing = true
                    refresh()
                }
            }
        })
    }

    private fun refresh() {
        // Resets only the page, not the list. The tab listeners clear productList before calling
        // this. A pull-to-refresh keeps the old items and merges page 1 into them through
        // distinct.
        page = 1
        if (topic != null)
            if ("AD" == topic && url != null)
                productPresenter.getTopicProductByUrl(url, page, lowPrice, highprice, orderBy, sort)
            else
                productPresenter.getTopicProduct(page, categoryId!!, lowPrice, highprice, orderBy, sort)
        else
            productPresenter.getProduct(page, categoryId, isTop100, null, lowPrice, highprice, quanprice, orderBy, sort, keyword)
    }

    private fun resetDrawable() {
        // Puts the neutral sort arrow back on the price tab, sized to its intrinsic bounds,
        // whichever tab is currently selected.
        val pd = ContextCompat.getDrawable(this@TopActivity, R.drawable.ic_sequence_default)
        pd.setBounds(0, 0, pd.minimumWidth, pd.minimumHeight)
        (header_category.tablayout_header_category_total.getTabAt(3)?.customView?.findViewById<View>(R.id.cb_search_tab) as CheckBox).setCompoundDrawables(null, null, pd, null)
    }

    override fun getHome(t: Home) {
        TODO("not implemented")
    }

    override fun getProduct(t: ProductData) {
        // Stops both the load-more and pull-to-refresh indicators, whether or not the page had
        // items.
        swiperefreshlayout_top?.setLoading(false)
        swiperefreshlayout_top?.isRefreshing = false
        header_category.tablayout_header_category_total?.visibility = View.VISIBLE
        // Highlights the total count inside the "件好货" text in the primary color.
        val highlight = CommonUtil.highlight("${t.totalsize}件好货", "${t.totalsize}", ContextCompat.getColor(this@TopActivity, R.color.colorPrimary))
        header_category.tv_header_category_total?.text = highlight
        // items!! throws if the response has no item list.
        if (t.items!!.isNotEmpty()) {
            // The swipe layout is given the adapter only when the first non-empty page arrives
            // after the list was emptied.
            if (productList.isEmpty())
                swiperefreshlayout_top.setAdapter(productAdapter, recyclerview_top)
            isLock = false
            productList.addAll(t.items!!)
            // distinct relies on Product equality, so a product repeated across pages appears
            // once. For example, pages with ids [1,2,3] and [3,4] show [1,2,3,4].
            productList = productList.distinct().toMutableList()
            productAdapter.adapterManager.replaceAllItems(productList)
        } else {
            // An empty page after items are shown means the end was reached. An empty first page
            // shows no message here.
            if (productList.isNotEmpty())
                toast(R.string.no_more)
        }
    }

    /**
     * Handles topic and url responses with the same merge, de-duplication and end-of-list rules as
     * getProduct.
     */
    override fun getTopicProduct(t: ProductData) {
        swiperefreshlayout_top?.setLoading(false)
        swiperefreshlayout_top?.isRefreshing = false
        header_category.tablayout_header_category_total?.visibility = View.VISIBLE
        val highlight = CommonUtil.highlight("${t.totalsize}件好货", "${t.totalsize}", ContextCompat.getColor(this@TopActivity, R.color.colorPrimary))
        header_category.tv_header_category_total?.text = highlight
        if (t.items!!.isNotEmpty()) {
            if (productList.isEmpty())
                swiperefreshlayout_top.setAdapter(productAdapter, recyclerview_top)
            isLock = false
            productList.addAll(t.items!!)
            productList = productList.distinct().toMutableList()
            productAdapter.adapterManager.replaceAllItems(productList)
        } else {
            if (productList.isNotEmpty())
                toast(R.string.no_more)
        }
    }

    override fun getTopicOrBrand(t: MutableList<Banner>) {
        TODO("not implemented")
    }

    /**
     * The base loading view appears only when nothing is listed, so paging and refreshing do not
     * cover existing items.
     */
    override fun showLoading() {
        if (productList.isEmpty())
            super.showLoading()
    }

    /**
     * Stops both indicators. The base empty state appears only when no items are listed.
     */
    override fun noData() {
        swiperefreshlayout_top?.isRefreshing = false
        swiperefreshlayout_top?.setLoading(false)
        if (productList.isEmpty())
            super.noData()
    }
}
