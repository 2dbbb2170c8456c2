/*
 * Shows the recommendation tab as a list of topic banners loaded through ProductPresenter. A first
 * visit or a pull to refresh asks the presenter for topics, and the result comes back through
 * getTopicOrBrand. That callback trims each banner to six products on a background thread, then
 * replaces the adapter's items on the UI thread. Rows alternate between a banner with a product
 * grid and a text card. The shared productList being empty means nothing has loaded yet, and it
 * decides whether to fetch, show the loading and empty states, or toast.
 */
package com.elrolio.sale

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.heaven7.adapter.QuickRecycleViewAdapter
import com.heaven7.core.util.ViewHelper
import com.elrolio.sale.base.BaseFragment
import com.elrolio.sale.bean.Banner
import com.elrolio.sale.bean.Home
import com.elrolio.sale.bean.Product
import com.elrolio.sale.bean.ProductData
import com.elrolio.sale.contract.ProductContract
import com.elrolio.sale.module.Constant
import com.elrolio.sale.presenter.ProductPresenter
import com.elrolio.sale.views.EmptyView
import com.elrolio.sale.views.LoadMoreSwipeRefreshLayout
import kotlinx.android.synthetic.main.fragment_recommend.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.jetbrains.anko.uiThread

class RecommendFragment2 : BaseFragment(), ProductContract.View {
    /**
     * Calls the ProductContract.View implementation by name, as Kotlin requires when a member
     * comes from more than one supertype.
     */
    override fun hideProcessing() {
        super<ProductContract.View>.hideProcessing()
    }

    override fun showProcessing() {
        super<ProductContract.View>.showProcessing()
    }

    /**
     * etView is lateinit, so calling this before onCreateView has run throws
     * UninitializedPropertyAccessException.
     */
    override fun getEmptyview(): EmptyView {
        return etView
    }

    /**
     * Replaced as a whole by getTopicOrBrand; its emptiness serves as the "nothing loaded yet"
     * flag throughout the fragment.
     */
    var productList: MutableList<Banner> = arrayListOf()
    /**
     * Created on first use with this fragment as the view that receives its callbacks.
     */
    private val productPresenter: ProductPresenter by lazy { ProductPresenter(this) }
    private lateinit var etView: EmptyView

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // mView and etView must be set before the base implementation runs, because its return
        // value becomes the fragment's view; a null inflater throws here.
        mView = inflater!!.inflate(R.layout.fragment_recommend, container, false)
        etView = mView.findViewById(R.id.emptyview_recommend) as EmptyView
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Only fetches when no banners are held yet, so showing the tab again does not reload it.
     */
    override fun lazyLoadData() {
        if (productList.isEmpty()) {
            productPresenter.getTopicOrBrand(1, "TOPIC", 14)
        }
    }

    override fun initData() {
        recyclerview_recommend.layoutManager = LinearLayoutManager(activity)
        recyclerview_recommend.setItemAnimator(null)
        recyclerview_recommend.adapter = adapter
        swiperefreshlayout_recommend.setCanRefresh(true)
        swiperefreshlayout_recommend.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The getProduct result only ends the refresh indicator; topics are reloaded only
                // while the list is still empty.
                productPresenter.getProduct(1, null, null, 1, null, null, null, null, null, null)
                if (productList.isEmpty()) {
                    productPresenter.getTopicOrBrand(1, "TOPIC", 14)
                }
            }
        })
    }

    val adapter by lazy {
        // Layout id 0 is passed because getItemLayoutId picks the layout for each position.
        object : QuickRecycleViewAdapter<Banner>(0, productList) {
            override fun onBindData(context: Context?, position: Int, item: Banner?, itemLayoutId: Int, helper: ViewHelper?) {
                // The image view remembers the banner it was last bound to.
                helper?.getView<ImageView?>(R.id.iv_item_recommend_icon)?.tag = item?.thumb
                // Loading as a Bitmap into a SimpleTarget lets the row resize the view from the
                // image's real size before showing it.
                Glide.with(this@RecommendFragment2)
                        .load(item?.thumb)
                        .asBitmap()
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.empty_placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>) {
                                val imageView = helper?.getView<ImageView?>(R.id.iv_item_recommend_icon)
                                // A row bound again to another banner ignores this earlier load.
                                if (imageView?.tag != item?.thumb) return
                                val params = imageView?.layoutParams
                                // Scale the image to screen width while keeping its aspect ratio
                                val bili = resource.height.toFloat() / resource.width.toFloat()
                                // With a 750×375 bitmap the ratio is 0.5, so if SCREEN_WIDTH is
                                // 1080 the view becomes 1080 wide and 540 tall.
                                val height = (Constant.SCREEN_WIDTH * bili).toInt()
                                params?.width = Constant.SCREEN_WIDTH
                                params?.height = height
                                imageView?.layoutParams = params
                                imageView?.setImageBitmap(resource)

                            }
                        })
                // The layout id comes from getItemLayoutId, so even rows take the first branch and
                // odd rows the second.
                when (itemLayoutId) {
                    R.layout.item_recommend_1 -> {
                        // A new child adapter is built on every bind and fed this banner's items,
                        // which getTopicOrBrand has cut to at most six.
                        var recommendChildAdapter = object : QuickRecycleViewAdapter<Product>(R.layout.item_recommend_small, item?.items
                        ) {
                            override fun onBindData(context: Context?, position: Int, item: Product?, itemLayoutId: Int, helper: ViewHelper?) {
                                Glide.with(this@RecommendFragment2)
                                        .load(item?.pic)
                                        .placeholder(R.drawable.placeholder)
                                        .error(R.drawable.empty_placeholder)
                                        .crossFade(500)
                                        .thumbnail(0.1f)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(helper?.getView<ImageView>(R.id.iv_item_recommend_small_icon))
                                helper?.setText(R.id.tv_item_recommend_small_price, "￥" + item?.price)

                                // The paint is modified in place and rows are reused, so the flag
                                // is OR-ed in rather than assigned, which leaves other flags set.
                                val tvOrginPrice = helper?.getView<TextView>(R.id.tv_item_recommend_small_orgin_price)
                                // Strike-through is added to the paint's other flags on the
                                // original price.
                                tvOrginPrice?.paint?.let { it.flags = it.flags or Paint.STRIKE_THRU_TEXT_FLAG }
                                tvOrginPrice?.text = item?.org_price

                                helper?.setRootOnClickListener {
                                    // The product is passed to the detail screen under the key
                                    // "product"; a null item throws here.
                                    activity.startActivity<GoodsInfoActivity>("product" to item!!)
                                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                                }
                            }
                        }
                        val recyclerviewRecommend1 = helper?.getView<RecyclerView>(R.id.recyclerview_item_recommend_1)
                        // Six spans with the default span size of one lay out up to six products
                        // in a row, which matches the six-item trim.
                        val gridLayoutManager = GridLayoutManager(activity, 6)
                        recyclerviewRecommend1?.setLayoutManager(gridLayoutManager);
                        recyclerviewRecommend1?.setItemAnimator(null)
                        recyclerviewRecommend1?.setAdapter(recommendChildAdapter);
                        //跳转到活动页面
                        helper?.getView<ImageView?>(R.id.iv_item_recommend_icon)?.setOnClickListener {
                            activity.startActivity<TopActivity>("banner" to item!!, "type" to "topic")
                            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                        }
                    }
                    R.layout.item_recommend_2 -> {
                        // setText returns the helper, which lets the three texts be set in one
                        // chain.
                        helper?.setText(R.id.tv_item_recommend_2_title, item?.title)
                                ?.setText(R.id.tv_item_recommend_2_subtitle, item?.introduce)
                                ?.setText(R.id.tv_item_recommend_2_total, "共" + item?.total + "件")
                        //跳转到活动页面
                        helper?.setRootOnClickListener {
                            activity.startActivity<TopActivity>("banner" to item!!, "type" to "topic")
                            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                        }
                    }
                }
            }

            override fun getItemLayoutId(position: Int, t: Banner?): Int {
                // Alternates by index alone, for example position 3 gets item_recommend_2,
                // whatever the banner contains.
                return if (position % 2 == 0) R.layout.item_recommend_1
                else R.layout.item_recommend_2
            }
        }
    }

    override fun getHome(t: Home) {
        TODO("not implemented")
    }

    override fun getTopicProduct(t: ProductData) {
        TODO("not implemented")
    }

    override fun getProduct(t: ProductData) {
        swiperefreshlayout_recommend?.setRefreshing(false)
    }

    /**
     * Ends the refresh state first, whatever the result.
     */
    override fun getTopicOrBrand(t: MutableList<Banner>) {
        swiperefreshlayout_recommend?.setRefreshing(false)
        // An empty result toasts no_more only when banners are already shown; on a first empty
        // load nothing happens here.
        if (t.isNotEmpty()) {
            // Hands the adapter to the swipe layout only on the first non-empty load, so later
            // loads reuse it.
            if (productList.isEmpty()) swiperefreshlayout_recommend?.setAdapter(adapter, recyclerview_recommend)
            doAsync {
                // Keep at most 6 products per banner
                t.forEach { element ->
                    var pdList = arrayListOf<Product>()
                    // A banner with 9 items keeps indexes 0 to 5 and drops 6 to 8; a null items
                    // list is replaced by an empty one.
                    element.items?.forEachIndexed { index, product ->
                        if (index < 6) {
                            pdList.add(product)
                        }
                    }
                    element.items = pdList

                }
                // The list is assigned on the background thread, and the adapter receives it only
                // afterwards, on the UI thread.
                productList = t.toMutableList()
                uiThread {
                    adapter.adapterManager.replaceAllItems(productList)
                }
            }
        } else if (productList.isNotEmpty()) activity.toast(R.string.no_more)
    }

    override fun showLoading() {
        // The loading state appears only on the first load; a refresh over existing rows relies on
        // the swipe indicator.
        if (productList.isEmpty()) {
            super<ProductContract.View>.showLoading()
        }
    }

    override fun noData() {
        // The empty view shows only when nothing has loaded yet, so a failed refresh keeps the
        // current rows.
        swiperefreshlayout_recommend?.setRefreshing(false)
        if (productList.isEmpty()) {
            super<ProductContract.View>.noData()
        }
    }

    override fun hideLoading() {
        super<ProductContract.View>.hideLoading()
    }
}
