package com.elrolio.sale.util

import android.content.Context
import android.graphics.Bitmap

object ScreenUtil {
    fun getScreenWidth(context: Context) = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context) = context.resources.displayMetrics.heightPixels

    fun dp2px(context: Context, dp: Float) = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    /**
     * The height that keeps the bitmap's ratio when it is shown width pixels wide.
     */
    fun getImageNewHeight(width: Int, bitmap: Bitmap?) = width * bitmap!!.height / bitmap.width
}
