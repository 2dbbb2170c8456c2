package com.elrolio.sale.views

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.ImageView

/**
 * An ImageView as high as it is wide. While pressed it is dimmed by a mask, unless setShowMask(false).
 */
class SquareImageView(context: Context?, attrs: AttributeSet?) : ImageView(context, attrs) {
    private var showMask = true

    fun setShowMask(show: Boolean) {
        showMask = show
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(measuredWidth, measuredWidth)
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (showMask && isPressed) canvas.drawColor(0x33000000)
    }
}
