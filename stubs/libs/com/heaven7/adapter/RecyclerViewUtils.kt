// Stand-in for heaven7's RecyclerViewUtils (com.heaven7.adapter): grid whose header and footer rows span all columns.
package com.heaven7.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager

object RecyclerViewUtils {
    fun createGridLayoutManager(manager: AdapterManager.IHeaderFooterManager, context: Context, spanCount: Int) =
            GridLayoutManager(context, spanCount).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int) = if (manager.isHeaderOrFooter(position)) spanCount else 1
                }
            }
}
