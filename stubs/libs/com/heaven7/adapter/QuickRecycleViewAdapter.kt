// Stand-in for heaven7's QuickRecycleViewAdapter (com.heaven7.adapter): items between header and footer views.
package com.heaven7.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.heaven7.core.util.ViewHelper

abstract class QuickRecycleViewAdapter<T : ISelectable>(private val layoutId: Int, data: List<T>?) :
        RecyclerView.Adapter<QuickRecycleViewAdapter.Holder>(), AdapterManager.IHeaderFooterManager {
    private val items = ArrayList<T>(data ?: emptyList())
    private val headers = ArrayList<View>()
    private val footers = ArrayList<View>()
    // header and footer views get view types -1, -2, ... by their index here
    private val fixedViews = ArrayList<View>()
    val adapterManager = AdapterManager(items, this, this)

    abstract fun onBindData(context: Context?, position: Int, item: T?, itemLayoutId: Int, helper: ViewHelper?)

    open fun getItemLayoutId(position: Int, t: T?): Int = layoutId

    fun addHeaderView(view: View) {
        headers.add(view)
        notifyDataSetChanged()
    }

    override fun addFooterView(view: View?) {
        footers.add(view!!)
        notifyDataSetChanged()
    }

    override fun removeFooterView(view: View?) {
        footers.remove(view)
        notifyDataSetChanged()
    }

    override val footerSize get() = footers.size

    override fun isHeaderOrFooter(position: Int) = position < headers.size || position >= headers.size + items.size

    override fun getItemCount() = headers.size + items.size + footers.size

    override fun getItemViewType(position: Int): Int {
        val i = position - headers.size
        if (!isHeaderOrFooter(position)) return getItemLayoutId(i, items[i])
        val view = if (i < 0) headers[position] else footers[i - items.size]
        if (view !in fixedViews) fixedViews.add(view)
        return -1 - fixedViews.indexOf(view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        if (viewType >= 0) return Holder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))
        val view = fixedViews[-1 - viewType]
        if (view.layoutParams == null) view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val i = position - headers.size
        if (!isHeaderOrFooter(position)) onBindData(holder.itemView.context, i, items[i], holder.itemViewType, holder.helper)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val helper = ViewHelper(view)
    }
}
