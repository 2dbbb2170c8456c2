/*
 * Shows a brand section: a two-column product grid whose header holds a five-column grid of brand
 * icons, both fed by one ProductPresenter. lazyLoadData and the swipe layout's refresh and
 * load-more listeners send requests to the presenter, which answers through the
 * ProductContract.View callbacks below. productList and brandList back the two adapters: product
 * pages are appended and de-duplicated, while a brand result replaces the whole list. The
 * callbacks look up the swipe layout and grid in the fragment's view, so they expect that view to
 * exist.
 */
package com.elrolio.sale

import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.heaven7.adapter.QuickRecycleViewAdapter
import com.heaven7.adapter.RecyclerViewUtils
import com.heaven7.core.util.ViewHelper
import com.elrolio.sale.base.BaseFragment
import com.elrolio.sale.bean.Banner
import com.elrolio.sale.bean.Home
import com.elrolio.sale.bean.Product
import com.elrolio.sale.bean.ProductData
import com.elrolio.sale.contract.ProductContract
import com.elrolio.sale.module.Constant
import com.elrolio.sale.module.GlideRoundTransform
import com.elrolio.sale.module.GridDividerItemDecoration
import com.elrolio.sale.presenter.ProductPresenter
import com.elrolio.sale.views.EmptyView
import com.elrolio.sale.views.LoadMoreSwipeRefreshLayout

import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.toast

/**
 *品牌
 */
class BrandFragment2:BaseFragment(),ProductContract.View {

    /**
     * Returns the empty-state view found in onCreateView; it is lateinit, so calling this before
     * onCreateView throws.
     */
    override fun getEmptyview(): EmptyView {
        return etView
    }

    private lateinit var etView: EmptyView
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // The layout is inflated into mView before delegating to super, and the empty view is
        // taken from that same layout.
        mView = inflater!!.inflate(R.layout.fragment_brand,container,false)
        etView = mView.findViewById<View>(R.id.et) as EmptyView
        return super.onCreateView(inflater, container, savedInstanceState)
    }

     var productList = mutableListOf<Product>()
    var brandList= mutableListOf<Banner>()

    /**
     * Inflated without a parent on first access; it becomes the product adapter's header and hosts
     * the brand grid.
     */
    private val header by lazy {  LayoutInflater.from(activity).inflate(R.layout.header_brand, null) }
    private val productPresenter by lazy { ProductPresenter(this) }

    override fun lazyLoadData() {
        // Each request is sent only when its list is still empty, so showing the fragment again
        // after data has arrived does not refetch. Products are asked for page 1 with isBrand = 1
        // and every filter null.
        if(productList.isEmpty()){
            productPresenter.getProduct(1, null, null,isBrand = 1,priceLow = null,
                    priceHigh = null,quanprice = null,orderBy = null,sort = null,keyword = null)   //分页
        }
        if(brandList.isEmpty()){  //品牌
            productPresenter.getTopicOrBrand(1,"BRAND",Constant.PAGE_SIZE)
        }
    }


    /**
     * Binds each Product into a grid cell: image, title, prices, shop label, coupon text and a
     * click that opens its details.
     */
    private val productAdapter by lazy {
        //商品
        object : QuickRecycleViewAdapter<Product>(R.layout.item_brand_product, productList) {
            override fun onBindData(context: Context?, position: Int, item: Product?, itemLayoutId: Int, helper: ViewHelper?) {
                Glide.with(this@BrandFragment2).load(item?.pic).placeholder(R.drawable.placeholder)
                        .error(R.drawable.empty_placeholder)
                        .crossFade(500)
                        .thumbnail(0.1f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(helper?.getView<ImageView>(R.id.iv_item_brand_product_icon))

                val tvOrginPrice = helper?.getView<TextView>(R.id.tv_item_brand_product_tb_price)
                // The strike-through flag is ORed in, so the paint's other flags are kept and the
                // original price shows crossed out.
                tvOrginPrice?.paint?.let { it.flags = it.flags or Paint.STRIKE_THRU_TEXT_FLAG }
                tvOrginPrice?.text = item?.org_price
                // An istmall value of 1 picks the tmall label and icon; any other value, or null,
                // picks the tb ones. The coupon text is discount_card followed by quan_price and
                // "元", so a quan_price of "10" ends in "10元".
                helper?.setText(R.id.tv_item_brand_product_title,item?.d_title)
                        ?.setText(R.id.iv_item_brand_product_discount_price,"￥"+item?.price)
                        ?.setText(R.id.tv_item_brand_product_tb,if(item?.istmall?.toInt()==1) getString(R.string.tmall_price) else getString(R.string.tb_price))
                        ?.setText(R.id.tv_item_brand_product_discount_card,getString(R.string.discount_card)+item?.quan_price+"元")
                        ?.setImageResource(R.id.iv_item_brand_product_pic,if(item?.istmall?.toInt()==1) R.drawable.tmall else R.drawable.taobao)

                // Opens GoodsInfoActivity with the item under the key "product", then plays the
                // push-left transition.
                helper?.setRootOnClickListener(object :View.OnClickListener{
                    override fun onClick(it: View?) {
                        startActivity<GoodsInfoActivity>("product" to item!!)
                        activity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out)
                    }
                })
            }
        }
    }

    /**
     * Sets up the product grid, adds the header and its brand grid, and attaches the swipe
     * layout's refresh and load-more listeners.
     */
    override fun initData() {
        //商品
        view.findViewById<RecyclerView>(R.id.recyclerview_brand).layoutManager = RecyclerViewUtils.createGridLayoutManager(productAdapter,activity,2)
        // With no item animator, no item animations run when the lists are replaced.
        view.findViewById<RecyclerView>(R.id.recyclerview_brand).itemAnimator = null
        view.findViewById<RecyclerView>(R.id.recyclerview_brand).adapter = productAdapter

        productAdapter.addHeaderView(header)
        // The brand grid in the header uses 5 columns and a divider decoration built with width 1
        // and colorDivider.
        val gridLayoutManager = GridLayoutManager(activity,5)
        header.findViewById<RecyclerView>(R.id.recyclerview_header_brand).layoutManager = gridLayoutManager
        header.findViewById<RecyclerView>(R.id.recyclerview_header_brand).itemAnimator = null
        header.findViewById<RecyclerView>(R.id.recyclerview_header_brand).adapter = brandAdapter
        header.findViewById<RecyclerView>(R.id.recyclerview_header_brand).addItemDecoration(
                GridDividerItemDecoration(1, ContextCompat.getColor(activity, R.color.colorDivider))
        )

        view.findViewById<LoadMoreSwipeRefreshLayout>(R.id.swiperefreshlayout_brand).
                setCanRefresh(true)
        view.findViewById<LoadMoreSwipeRefreshLayout>(R.id.swiperefreshlayout_brand).
                setCanLoad(true)
        view.findViewById<LoadMoreSwipeRefreshLayout>(R.id.swiperefreshlayout_brand).
                setOnRefreshListener(object :SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {//下拉刷新
                // Refresh asks for page 1 again without clearing productList, so returned items
                // merge through the de-duplication in getProduct. Brands are only refetched if
                // none have loaded yet.
                productPresenter.getProduct(1, null, null,isBrand = 1,priceLow = null,
                        priceHigh = null,quanprice = null,orderBy = null,sort = null,keyword = null)

                //刷新banner
                if(brandList.isEmpty()){  //品牌
                    productPresenter.getTopicOrBrand(1,"BRAND",Constant.PAGE_SIZE)
                }
            }
        })
        view.findViewById<LoadMoreSwipeRefreshLayout>(R.id.swiperefreshlayout_brand).
                setLoadListener(object :LoadMoreSwipeRefreshLayout.LoadListener{
                    override fun onLoad() {
                        // page advances and isLock is set only when no load is pending; isLock is
                        // cleared once a non-empty page arrives. A second trigger before then asks
                        // for the same page again: from page 1, the first trigger requests page 2
                        // and locks, and the next one requests page 2 too.
                        if (!isLock) {
                            page++
                            isLock = true
                        }
                        productPresenter.getProduct(page, null, null,isBrand = 1,priceLow = null,
                                priceHigh = null,quanprice = null,orderBy = null,sort = null,keyword = null)
                    }
                })

    }

    /**
     * Binds each Banner as a rounded icon (GlideRoundTransform with 10) whose click opens
     * BrandActivity with the item under "banner".
     */
    private val brandAdapter by lazy {
        //品牌
        object : QuickRecycleViewAdapter<Banner>(R.layout.item_icon, brandList) {
            override fun onBindData(context: Context?, position: Int, item: Banner?, itemLayoutId: Int, helper: ViewHelper?) {
                Glide.with(this@BrandFragment2).load(item?.thumb).placeholder(R.drawable.placeholder)
                        .error(R.drawable.empty_placeholder)
                        .crossFade(500)
                        .thumbnail(0.1f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transform(GlideRoundTransform(context,10))
                        .into(helper?.getView<ImageView>(R.id.iv_item_brand_product_icon))

                helper?.setRootOnClickListener(object : View.OnClickListener{
                    override fun onClick(it: View?) {
                        startActivity<BrandActivity>("banner" to item!!)
                        activity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out)
                    }
                })
            }
        }
    }

    override fun getHome(t: Home) {
        TODO("not implemented")
    }

    /**
     * Both indicators stop first, so they end whether or not the page has items.
     */
    override fun getProduct(t: ProductData) {
        view.findViewById<LoadMoreSwipeRefreshLayout>(R.id.swiperefreshlayout_brand).
                setLoading(false)
        view.findViewById<LoadMoreSwipeRefreshLayout>(R.id.swiperefreshlayout_brand).
                setRefreshing(false)

        if (t.items!!.isNotEmpty()) {
            if (productList.isEmpty()) {
                // The swipe layout is given the adapter and grid only on the first non-empty
                // result, while productList is still empty.
                view.findViewById<LoadMoreSwipeRefreshLayout>(R.id.swiperefreshlayout_brand).
                        setAdapter(productAdapter,view.findViewById<RecyclerView>(R.id.recyclerview_brand))
            }
            isLock = false
            productList.addAll(t.items!!)
            // distinct keeps the first of any equal items and builds a new list, so productList
            // now refers to that list and reaches the adapter through replaceAllItems. Holding 20
            // items and receiving 20 with 2 equal to held ones leaves 38.
            productList =productList.distinct().toMutableList()
            productAdapter.adapterManager.replaceAllItems(productList)
        } else {
            //没有更多
            if (productList.isNotEmpty()) {
                // An empty page shows the no_more toast only when products are already shown; an
                // empty first load does nothing here.
                activity.toast(R.string.no_more)
            }
        }
    }

    override fun getTopicProduct(t: ProductData) {
    }

    /**
     * A non-empty result replaces brandList with the presenter's list; an empty one keeps the
     * brands already shown.
     */
    override fun getTopicOrBrand(t: MutableList<Banner>) {
        if(t.isNotEmpty()){
            brandList = t
            brandAdapter.adapterManager.replaceAllItems(brandList)
        }
    }

    /**
     * The loading state appears only before the first products arrive, so refresh and load-more
     * keep the grid visible.
     */
    override fun showLoading() {
        if(productList.isEmpty()){
            super.showLoading()
        }
    }

    /**
     * Stops both indicators, and falls back to the base empty handling only when no products are
     * shown.
     */
    override fun noData() {
        view.findViewById<LoadMoreSwipeRefreshLayout>(R.id.swiperefreshlayout_brand).
                setRefreshing(false)
        view.findViewById<LoadMoreSwipeRefreshLayout>(R.id.swiperefreshlayout_brand).
                setLoading(false)
        if(productList.isEmpty()){
            super.noData()
        }
    }
}
