/*
 * Draws grid dividers for a RecyclerView. Each item gets space pixels of offset on its right and
 * bottom, and onDraw fills those strips in the given colour beneath the items.
 */
package com.elrolio.sale.module

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Leaves space pixels right of and below each item and paints that gap in color.
 */
class GridDividerItemDecoration(private val space: Int, color: Int) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
        outRect.set(0, 0, space, space)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State?) {
        for (i in 0 until parent.childCount) {
            val v = parent.getChildAt(i)
            // The right strip runs down to bottom plus space, so it also covers the corner square.
            // The bottom strip stops at right and does not paint that square again.
            c.drawRect(v.right.toFloat(), v.top.toFloat(), (v.right + space).toFloat(), (v.bottom + space).toFloat(), paint)
            c.drawRect(v.left.toFloat(), v.bottom.toFloat(), v.right.toFloat(), (v.bottom + space).toFloat(), paint)
        }
    }
}
