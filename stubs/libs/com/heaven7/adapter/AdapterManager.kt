// Stand-in for heaven7's AdapterManager and its IHeaderFooterManager (com.heaven7.adapter).
package com.heaven7.adapter

import android.support.v7.widget.RecyclerView
import android.view.View

class AdapterManager<T>(private val items: MutableList<T>, private val adapter: RecyclerView.Adapter<*>,
                        val headerFooterManager: IHeaderFooterManager) {

    fun replaceAllItems(list: List<T>) {
        items.clear()
        items.addAll(list)
        adapter.notifyDataSetChanged()
    }

    fun clearItems() {
        items.clear()
        adapter.notifyDataSetChanged()
    }

    interface IHeaderFooterManager {
        val footerSize: Int
        fun addFooterView(view: View?)
        fun removeFooterView(view: View?)
        fun isHeaderOrFooter(position: Int): Boolean
    }
}
