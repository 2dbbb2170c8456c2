/*
 * Shows topic banners in a vertical, pull-to-refresh list, with loading and no-data states.
 * Loading starts only while nothing is shown yet: lazyLoadData or a refresh asks ProductPresenter
 * for topics. The presenter answers through the ProductContract.View callbacks. getTopicOrBrand
 * trims each banner's products to six on a background thread, then swaps the adapter's items on
 * the UI thread. productList is shared by all these methods, and its emptiness decides whether to
 * request data again and whether the base loading or no-data views appear.
 */
package com.elrolio.sale

import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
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
import com.heaven7.adapter.QuickRecycleViewAdapter
import com.heaven7.core.util.ViewHelper
import com.elrolio.sale.base.BaseFragment
import com.elrolio.sale.bean.Banner
import com.elrolio.sale.bean.Home
import com.elrolio.sale.bean.Product
import com.elrolio.sale.bean.ProductData
import com.elrolio.sale.contract.ProductContract
import com.elrolio.sale.presenter.ProductPresenter
import com.elrolio.sale.views.EmptyView
import com.elrolio.sale.views.LoadMoreSwipeRefreshLayout
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.toast
import org.jetbrains.anko.uiThread

class RecommendFragment : BaseFragment(), ProductContract.View {

    /**
     * Assigned in onCreateView from the inflated layout, so getEmptyview throws if called before
     * onCreateView has run.
     */
    private lateinit var etView: EmptyView
    /**
     * Built on first use with this fragment as its view, so request results come back through
     * getTopicOrBrand, getProduct, showLoading and noData below.
     */
    private val productPresenter by lazy {
        ProductPresenter(this)
    }
    /**
     * The banners on screen, replaced as a whole on each non-empty result rather than appended to.
     * An empty list means nothing has loaded yet.
     */
    var productList: List<Banner> = mutableListOf()

    override fun getEmptyview(): EmptyView {
        return etView
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // mView and etView are set before super.onCreateView runs, and its return value is the
        // view handed back here.
        mView = inflater!!.inflate(R.layout.fragment_recommend, container, false)
        etView = mView.findViewById(R.id.emptyview_recommend) as EmptyView
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Requests topics only while nothing is loaded, so showing the fragment again keeps the list
     * it already has instead of fetching again.
     */
    override fun lazyLoadData() {
        if (productList.isEmpty())
            productPresenter.getTopicOrBrand(1, "TOPIC", 14)
    }

    override fun initData() {
        // A vertical list with dividers. A null item animator turns off change animations when all
        // items are replaced at once.
        val lm = LinearLayoutManager(activity)
        lm.orientation = LinearLayoutManager.VERTICAL
        view.findViewById<RecyclerView>(R.id.recyclerview_recommend).layoutManager = lm
        view.findViewById<RecyclerView>(R.id.recyclerview_recommend).setItemAnimator(null);
        view.findViewById<RecyclerView>(R.id.recyclerview_recommend).adapter = adapter
        view.findViewById<RecyclerView>(R.id.recyclerview_recommend).addItemDecoration(DividerItemDecoration(activity, lm.orientation))
        view.findViewById<LoadMoreSwipeRefreshLayout>(R.id.swiperefreshlayout_recommend).setCanRefresh(true)
        // A pull always requests products, and that callback only stops the spinner. Topics are
        // requested again only when the list is still empty, so a pull over loaded content never
        // refetches banners.
        view.findViewById<LoadMoreSwipeRefreshLayout>(R.id.swiperefreshlayout_recommend).setOnRefreshListener {
            productPresenter.getProduct(1, null, null, 1, null, null, null, null, null, null)
            if (productList.isEmpty())
                productPresenter.getTopicOrBrand(1, "TOPIC", 14)
        }
    }

    /**
     * Built on first use over productList's contents at that moment. Later results reach it
     * through replaceAllItems, not through this reference, because productList is reassigned
     * rather than changed in place.
     */
    private val adapter by lazy {
        object : QuickRecycleViewAdapter<Banner>(0, productList) {
            /**
             * Every position uses item_recommend_3, whatever the banner.
             */
            override fun getItemLayoutId(position: Int, t: Banner?): Int {
                return R.layout.item_recommend_3
            }

            /**
             * Picks how to bind a row from the layout id that getItemLayoutId returned for it.
             */
            override fun onBindData(context: Context?, position: Int, item: Banner?, itemLayoutId: Int, helper: ViewHelper?) {
                when (itemLayoutId) {
                    R.layout.item_recommend_1 -> {
                        //推荐专辑区域
                        val productAdapter = object : QuickRecycleViewAdapter<Product>(R.layout.item_recommend_small, item?.items) {
                            override fun onBindData(context: Context?, position: Int, item: Product?, itemLayoutId: Int, helper: ViewHelper?) {
                                Glide.with(this@RecommendFragment)
                                        .load(item?.pic)
                                        .placeholder(R.drawable.placeholder)
                                        .error(R.drawable.empty_placeholder)
                                        .crossFade(500)
                                        .thumbnail(0.1f)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(helper?.getView(R.id.iv_item_recommend_small_icon) as ImageView?)
                                helper?.setText(R.id.tv_item_recommend_small_price, "￥${item?.price}")
                                val view = helper?.getView(R.id.tv_item_recommend_small_orgin_price) as TextView?
                                //删除线
                                view?.paint?.let { it.flags = it.flags or Paint.STRIKE_THRU_TEXT_FLAG }
                                view?.text = item?.org_price
                                helper?.setRootOnClickListener(View.OnClickListener {
                                    /**
                                     * GoodsInfo
                                     * 商品详情
                                     */
                                    startActivity<GoodsInfoActivity>("product" to item!!)
                                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                                })
                            }
                        }
                        val recyclerView = helper?.getView(R.id.recyclerview_item_recommend_1) as RecyclerView?
                        val gm = GridLayoutManager(activity, 6)
                        recyclerView?.layoutManager = gm
                        recyclerView?.itemAnimator = null
                        recyclerView?.adapter = productAdapter
                        //查看更多点击事件
                        val viewMore = helper?.getView(R.id.iv_item_recommend_icon) as ImageView?
                        viewMore?.setOnClickListener(View.OnClickListener {
                            startActivity<TopActivity>("banner" to item!!, "type" to "topic")
                            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                        })
                    }
                    R.layout.item_recommend_2 -> {
                        //标题1设置
                        helper?.setText(R.id.tv_item_recommend_2_title, item?.title)
                                ?.setText(R.id.tv_item_recommend_2_subtitle, item?.introduce)
                                ?.setText(R.id.tv_item_recommend_2_total, "共${item?.total}件")
                        helper?.setRootOnClickListener(View.OnClickListener {
                            startActivity<TopActivity>("banner" to item!!, "type" to "topic")
                            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                        })
                    }
                    // Glide shows a placeholder while loading and a fallback image on failure. It
                    // fades in over 500 ms after a 10%-size thumbnail and caches the image on
                    // disk. The count label prefixes the banner total, so a total of 12 reads as
                    // 精选12件.
                    R.layout.item_recommend_3 -> {
                        Glide.with(this@RecommendFragment)
                                .load(item?.thumb)
                                .placeholder(R.drawable.placeholder)
                                .error(R.drawable.empty_placeholder)
                                .crossFade(500)
                                .thumbnail(0.1f)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(helper?.getView(R.id.imageView) as ImageView?)
                        //描述
                        helper?.setText(R.id.tv_title, item?.title)
                                ?.setText(R.id.tv_desc, item?.introduce)
                                ?.setText(R.id.tv_count, "精选${item?.total}件")
                        // A tap opens TopActivity with the banner and type "topic".
                        // overridePendingTransition comes right after startActivity so the slide
                        // animation applies to that launch.
                        helper?.setRootOnClickListener(View.OnClickListener {
                            startActivity<TopActivity>("banner" to item!!, "type" to "topic")
                            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                        })
                    }
                }
            }
        }
    }

    override fun getHome(t: Home) {
        TODO("not implemented")
    }

    /**
     * The product data is not used; this callback only ends a refresh that a pull started.
     */
    override fun getProduct(t: ProductData) {
        view.findViewById<LoadMoreSwipeRefreshLayout>(R.id.swiperefreshlayout_recommend)?.setRefreshing(false)
    }

    override fun getTopicProduct(t: ProductData) {
        TODO("not implemented")
    }

    /**
     * Stops the spinner first, whether the result is empty or not.
     */
    override fun getTopicOrBrand(t: MutableList<Banner>) {
        view.findViewById<LoadMoreSwipeRefreshLayout>(R.id.swiperefreshlayout_recommend)?.setRefreshing(false)
        if (t.isNotEmpty()) {
            // The adapter is attached to the refresh layout only on the first non-empty result;
            // later results reuse it.
            if (productList.isEmpty()) {
                view.findViewById<LoadMoreSwipeRefreshLayout>(R.id.swiperefreshlayout_recommend)
                        ?.setAdapter(adapter, view.findViewById<RecyclerView>(R.id.recyclerview_recommend))
            }
            // Each banner keeps only items at index 0 to 5. For example, 10 products become 6 and
            // 4 stay 4. A banner whose items are null ends up with an empty list, because the
            // empty pdList is assigned anyway.
            doAsync {
                t.forEach {
                    val pdList: MutableList<Product> = mutableListOf()
                    //最多6个
                    it.items?.forEachIndexed { index, product ->
                        if (index < 6) {
                            pdList.add(product)
                        }
                    }
                    it.items = pdList
                }
                // A copy of the trimmed results becomes the shown list before the UI thread pushes
                // it into the adapter.
                productList = t.toMutableList()
                uiThread {
                    adapter.adapterManager.replaceAllItems(productList)
                }
            }
        } else {
            // An empty result tells the user there is nothing more only when something is already
            // shown. On a first empty load it just stops the spinner.
            if (productList.isNotEmpty())
                activity.toast(R.string.no_more)
        }
    }

    /**
     * The base loading view appears only on a first load, so a refresh over content shows just the
     * pull spinner.
     */
    override fun showLoading() {
        if (productList.isEmpty()) {
            super.showLoading()
        }
    }

    /**
     * Always ends the refresh. The base no-data state appears only when there is nothing to show,
     * so an earlier list stays visible.
     */
    override fun noData() {
        view.findViewById<LoadMoreSwipeRefreshLayout>(R.id.swiperefreshlayout_recommend)?.setRefreshing(false)
        if (productList.isEmpty()) {
            super.noData()
        }
    }
}
