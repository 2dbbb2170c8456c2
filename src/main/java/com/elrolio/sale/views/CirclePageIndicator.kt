/*
 * Draws a row of page dots for a ViewPager. setViewPager stores the pager and redraws on each page
 * change. onDraw spaces one dot per adapter page around the view's horizontal centre and fills the
 * current page's dot white.
 */
package com.elrolio.sale.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View

/**
 * One dot per page of its ViewPager, centred; the current page's dot is filled white.
 */
class CirclePageIndicator(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var viewPager: ViewPager? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val radius = 3 * resources.displayMetrics.density

    fun setViewPager(viewPager: ViewPager) {
        this.viewPager = viewPager
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = invalidate()
        })
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val pager = viewPager ?: return
        val count = pager.adapter?.count ?: 0
        val step = radius * 3
        // Dot centres are 3 radii apart. With 3 pages, a 9 px radius and width 300, step is 27 and
        // the dots fall at x 123, 150 and 177.
        val startX = (width - step * (count - 1)) / 2
        for (i in 0 until count) {
            paint.color = if (i == pager.currentItem) Color.WHITE else 0x80FFFFFF.toInt()
            canvas.drawCircle(startX + i * step, height / 2f, radius, paint)
        }
    }
}
