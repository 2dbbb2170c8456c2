/*
 * Draws a circular progress indicator with a full base ring, a progress arc over it and the
 * percentage as centred text. Colours, widths and text size are read from XML attributes once, in
 * init, and copied into three Paint objects. onDraw reads rate and the view's current width and
 * height on every pass. update sets rate and calls invalidate so a redraw follows, while later
 * changes to the colour or width fields do not reach the already configured Paints.
 */
package com.elrolio.sale.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import com.elrolio.sale.R
import java.text.NumberFormat

class MyCustomRing(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : View(context, attrs, defStyleAttr) {
    /**
     * Both shorter constructors chain to the primary one, passing null attributes and style 0.
     */
    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * 进度比例
     */
    var rate = 0f

    /**
     * 内圆环颜色
     */
    var min_circle_color = R.color.black
    /**
     * 进度圆环颜色
     */
    var max_circle_color = R.color.white
    /**
     * 字体颜色
     */
    var text_color = R.color.black
    /**
     * Paint 内圆
     */
    private val minPaint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }
    /**
     * Paint 圆弧
     */
    private val maxPaint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }
    /**
     * Paint 文字（中间）
     */
    private val textPaint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }

    /**
     * 绘制外圆弧(开始)
     */
    private val mRectF get() = RectF(0 + max_ring_width / 2, 0 + max_ring_width / 2, width - max_ring_width / 2, height - max_ring_width / 2)

    /**
     * 内圈宽度
     */
    var min_ring_width = 0f
    /**
     * 外圈（进度）宽度
     */
    var max_ring_width = 0f
    /**
     * 文字大小
     */
    var text_size = 0f

    /**
     * 初始化自定义属性
     */
    init {
        // The context is force-unwrapped, so a null context throws here even though the
        // constructors accept it.
        val a = context!!.obtainStyledAttributes(attrs, R.styleable.MyCustomRing)
        // These are colour resource ids, not colour values; ContextCompat.getColor resolves them
        // below, and the current field values serve as defaults.
        min_circle_color = a.getResourceId(R.styleable.MyCustomRing_min_circle_color, min_circle_color)
        max_circle_color = a.getResourceId(R.styleable.MyCustomRing_max_circle_color, max_circle_color)
        text_color = a.getResourceId(R.styleable.MyCustomRing_text_color, text_color)
        // getDimension returns pixels, already converted from dp or sp.
        min_ring_width = a.getDimension(R.styleable.MyCustomRing_min_ring_width, min_ring_width)
        max_ring_width = a.getDimension(R.styleable.MyCustomRing_max_ring_width, max_ring_width)
        text_size = a.getDimension(R.styleable.MyCustomRing_text_size, text_size)
        a.recycle()

        /**
         * 初始化内圆Paint
         */
        minPaint.apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = min_ring_width
            color = ContextCompat.getColor(context, min_circle_color)
        }

        /**
         * 初始化进度圆弧Paint
         */
        maxPaint.apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = max_ring_width
            color = ContextCompat.getColor(context, max_circle_color)
        }

        /**
         * 文字
         */
        textPaint.apply {
            color = ContextCompat.getColor(context, text_color)
            textSize = text_size
            // Centre alignment makes the x passed to drawText the horizontal middle of the text.
            textAlign = Paint.Align.CENTER
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        /**
         * 绘制内圆
         */
        canvas!!.drawCircle(width / 2f, height / 2f, width / 2f - max_ring_width / 2f, minPaint)

        /**
         * 绘制圆弧 drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint)
         * oval :指定圆弧的外轮廓矩形区域。
         * startAngle: 圆弧起始角度，单位为度。
         * sweepAngle: 圆弧扫过的角度，顺时针方向，单位为度。
         * useCenter: 如果为True时，在绘制圆弧时将圆心包括在内，通常用来绘制扇形。
         * paint: 绘制圆弧的画板属性，如颜色，是否填充等
         */
        canvas.drawArc(mRectF, 0f, rate * 360f, false, maxPaint)

        /**
         * 画文字
         */
        val fontMetrics = textPaint.fontMetrics
        val top = fontMetrics.top //为基线到字体上边框的距离
        val bottom = fontMetrics.bottom //为基线到字体下边框的距离

        // top is negative and bottom positive, so with height 200, top -30 and bottom 8 the
        // baseline is 100 + 15 - 4 = 111, which centres the glyph box vertically.
        val mBaseLineY = height / 2 - top / 2 - bottom / 2 //基线中间点的y轴计算公式
        var numberFormat = NumberFormat.getNumberInstance()
        numberFormat.maximumFractionDigits = 2
        // With rate 0.12345 this formats 12.345 as "12.35" in the default locale.
        var rate_string = numberFormat.format(rate * 100)

        // Only a zero fraction is cut to the whole number: "12.0" becomes "12", while "12.05" and
        // "12.5" are kept.
        if (rate_string.endsWith(".0") || rate_string.endsWith(".00")) {
            var i = rate_string.indexOf(".")
            rate_string = rate_string.substring(0, i)
        }

        canvas.drawText("$rate_string%", width / 2f, mBaseLineY, textPaint)
    }

    /**
     * 更新方法
     * @param rate_input 进度 范围（0f~1f）
     */
    fun update(rate_input: Float) {
        // The value is not clamped, so rates outside 0 to 1 draw beyond a full turn or backwards.
        rate = rate_input
        invalidate()
    }

}
