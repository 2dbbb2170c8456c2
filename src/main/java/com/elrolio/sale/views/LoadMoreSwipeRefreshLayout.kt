/*
 * Adds load-more to the support-library pull-to-refresh layout for a RecyclerView whose
 * QuickRecycleViewAdapter shows a footer while more items load. setAdapter keeps the adapter, adds
 * the footer and installs a scroll listener. When scrolling stops at the bottom, that listener
 * calls setLoading(true) and then the LoadListener. Loading and refreshing block each other:
 * setRefreshing does nothing while loading, and setLoading does nothing while refreshing. Footer
 * changes go through the adapter's header-footer manager and are guarded by footerSize, and
 * setCanLoad(true) must come before setAdapter or the adapter is not kept.
 */
package com.elrolio.sale.views

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView

import com.heaven7.adapter.ISelectable
import com.heaven7.adapter.QuickRecycleViewAdapter
import com.elrolio.sale.R

class LoadMoreSwipeRefreshLayout : SwipeRefreshLayout {

    /**
     * Values for setLoadType: MANUAL_LOAD picks the foot_loading layout with a tips TextView, and
     * any other value picks the auto-loading layout.
     */
    object LoadType {
        const val AUTO_LOAD = 0
        const val MANUAL_LOAD = 1
    }

    /**
     * Tips label inside the manual-load footer; it stays null until setLoadType(MANUAL_LOAD) runs.
     */
    private var tvTips: TextView? = null
    private var loadType: Int = 0
    private var loadListener: LoadListener? = null

    /**
     * Gates setLoading, setAdapter and the scroll trigger; it starts false, so load-more is off
     * until setCanLoad(true).
     */
    private var canLoad: Boolean = false
    /**
     * Starts false, so the constructors disable the pull gesture.
     */
    private var canRefresh: Boolean = false
    private var adapter: QuickRecycleViewAdapter<out ISelectable>? = null
    private var footerView: View? = null
    /**
     * True between setLoading(true) and setLoading(false); it blocks refresh requests and repeated
     * scroll triggers.
     */
    private var loading: Boolean = false


    constructor(context: Context) : super(context) {
        // The default footer is the auto-loading layout, inflated with no parent so the adapter
        // can attach it.
        footerView = LayoutInflater.from(context).inflate(R.layout.footer_auto_loading, null, false)
        setColorSchemeResources(android.R.color.holo_orange_dark, android.R.color.holo_blue_dark, android.R.color.holo_green_dark,
                android.R.color.holo_red_dark, android.R.color.holo_purple)
        setEnabled(canRefresh)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        footerView = LayoutInflater.from(context).inflate(R.layout.footer_auto_loading, null, false)
        setColorSchemeResources(android.R.color.holo_orange_dark, android.R.color.holo_blue_dark, android.R.color.holo_green_dark,
                android.R.color.holo_red_dark, android.R.color.holo_purple)
        setEnabled(canRefresh)
    }


    /**
     * Adds the footer only when the adapter has no footer; it does nothing before setAdapter has
     * stored an adapter.
     */
    fun startLoading() {
        adapter?.let {
            if (it.adapterManager!!.headerFooterManager!!.footerSize < 1) {
                it.adapterManager?.headerFooterManager?.addFooterView(footerView)
            }
        }

    }


    /**
     * Removes the current footerView when the adapter reports any footer.
     */
    fun stopLoading() {
        adapter?.let {
            if (it.adapterManager!!.headerFooterManager!!.footerSize > 0) {
                it.adapterManager?.headerFooterManager?.removeFooterView(footerView)
            }
        }

    }

    /**
     * Replaces footerView with a freshly inflated layout for the chosen type before the footer
     * toggle below.
     */
    fun setLoadType(loadType: Int) {
        val oldFooter = footerView
        this.loadType = loadType
        when (loadType) {
            LoadType.MANUAL_LOAD -> {
                footerView = LayoutInflater.from(context).inflate(R.layout.foot_loading, null, false)
                tvTips = footerView?.let { it.findViewById<View>(R.id.loadmore) as TextView }
            }
            else -> footerView = LayoutInflater.from(context).inflate(R.layout.footer_auto_loading, null, false)
        }
        // Requires an adapter set through setAdapter, otherwise this throws. Toggles the footer:
        // removes the shown one if present, so the next load shows the new view, else adds it.
        if (this.adapter!!.adapterManager!!.headerFooterManager!!.footerSize > 0) {
            this.adapter?.adapterManager?.headerFooterManager?.removeFooterView(oldFooter)
        } else {
            this.adapter?.adapterManager?.headerFooterManager?.addFooterView(footerView)
        }
    }

    /**
     * Records the flag, and when an adapter is already set it shows or hides the footer at once to
     * match.
     */
    fun setCanLoad(canLoad: Boolean) {
        this.canLoad = canLoad
        adapter?.let {
            if (canLoad) {
                if (it.adapterManager!!.headerFooterManager!!.footerSize < 1) {
                    it.adapterManager?.headerFooterManager?.addFooterView(footerView)
                }
            } else {
                if (it.adapterManager!!.headerFooterManager!!.footerSize > 0) {
                    it.adapterManager?.headerFooterManager?.removeFooterView(footerView)
                }
            }
        }
    }

    /**
     * Keeps the flag and the view's enabled state in step, so a disabled layout ignores the pull
     * gesture.
     */
    fun setCanRefresh(canRefresh: Boolean) {
        this.canRefresh = canRefresh
        setEnabled(canRefresh)
    }

    /**
     * Requests are dropped while loading or while refresh is disabled, and this includes
     * setRefreshing(false).
     */
    override fun setRefreshing(refreshing: Boolean) {
        if (!loading && canRefresh) {
            super.setRefreshing(refreshing)
        }
    }

    /**
     * Ignored when load-more is off or a refresh is running; otherwise the flag and the footer
     * change together.
     */
    fun setLoading(loading: Boolean) {
        if (canLoad && !this.isRefreshing) {
            this.loading = loading
            if (loading) {
                startLoading()
            } else {
                stopLoading()
            }
        }
    }

    /**
     * Nothing is stored or listened for unless canLoad is already true.
     */
    fun setAdapter(adapter: QuickRecycleViewAdapter<out ISelectable>, recyclerview: RecyclerView) {
        if (canLoad) {
            this.adapter = adapter

            if (this.adapter!!.adapterManager!!.headerFooterManager!!.footerSize < 1) {
                this.adapter?.addFooterView(footerView)
            }

            recyclerview.addOnScrollListener(object : RecyclerView.OnScrollListener() {

                override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Fires when scrolling stops where the list cannot move down but can move
                        // up, that is, at the bottom of a list taller than the view. The flag is
                        // set before onLoad, so a second idle event does not fire again.
                        if (!recyclerView!!.canScrollVertically(1) && recyclerView!!.canScrollVertically(-1) && canLoad && !isRefreshing && !loading) {
                            //在底部
                            this@LoadMoreSwipeRefreshLayout.setLoading(true)
                            loadListener?.onLoad()
                        }
                    }
                }
            })
            // Runs once after the next layout. If the items do not fill the view, the footer is
            // removed, since such a list cannot scroll and the bottom trigger never fires.
            recyclerview.viewTreeObserver.addOnGlobalLayoutListener(
                    object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            recyclerview.viewTreeObserver.removeGlobalOnLayoutListener(this)
                            if (!isItemFullScreen(recyclerview)) {
                                if (this@LoadMoreSwipeRefreshLayout.adapter!!.adapterManager!!.headerFooterManager!!.footerSize > 0) {
                                    this@LoadMoreSwipeRefreshLayout.adapter?.adapterManager?.headerFooterManager?.removeFooterView(footerView)
                                }
                            }
                        }
                    })
        }
    }


    /**
     * Returns the height of the last fully visible item plus its vertical margins, or 0 if there
     * is none. For example, height 120 with margins 8 and 8 gives 136. The layout manager must be
     * a LinearLayoutManager.
     */
    fun getItemHeight(recyclerView: RecyclerView): Int {
        var item_height = 0//最后拉出的item总高度
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        var last_item = layoutManager.findLastCompletelyVisibleItemPosition()//最后一个全显示的item位置
        var lastCompletelyVisibleItemView = layoutManager.findViewByPosition(last_item)//获取最后一个完全显示的itemView
        if (lastCompletelyVisibleItemView != null) {
            val layoutParams = lastCompletelyVisibleItemView.getLayoutParams() as RecyclerView.LayoutParams;
            //总高度 = 最后一个条目的高度+上下的距离
            item_height = lastCompletelyVisibleItemView.getHeight() + layoutParams.topMargin + layoutParams.bottomMargin
        }
        return item_height
    }

    /**
     * 判断recyclerview的所有item的高度是否超过屏幕（这里约定recyclerview高度为全屏）
     */
    fun isItemFullScreen(recyclerView: RecyclerView): Boolean {
        // With no children both lookups return null, so the result is false.
        var lastChildView = recyclerView.getChildAt(recyclerView.getChildCount() - 1)
        var firstChildView = recyclerView.getChildAt(0)
        var firstChildTop = firstChildView?.top
        var lastChildBottom = lastChildView?.bottom
        // For example, a height of 1000 with bottom padding 20 gives 980; a last-child bottom of
        // 990 exceeds it, so the items count as full screen.
        var recyclerBottom = recyclerView.getHeight() - recyclerView.getPaddingBottom()//屏幕可用高度
        var recyclerTop = recyclerView.getPaddingTop()
        //第一个item顶部超过recycler顶部，或最后一个item底部超过recycler底部
        return lastChildBottom != null && firstChildTop != null && (lastChildBottom > recyclerBottom || firstChildTop < recyclerTop)
    }

    /**
     * Only one listener is kept; a later call replaces it.
     */
    fun setLoadListener(loadListener: LoadListener) {
        this.loadListener = loadListener
    }

    /**
     * onLoad runs after the footer is shown, and the footer stays until setLoading(false).
     */
    interface LoadListener {
        fun onLoad()

    }


}
