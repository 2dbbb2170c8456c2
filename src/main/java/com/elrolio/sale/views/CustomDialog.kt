/*
 * A Dialog in the given theme style that shows layoutId as its content.
 */
package com.elrolio.sale.views

import android.app.Dialog
import android.content.Context

class CustomDialog(context: Context?, layoutId: Int, styleId: Int) : Dialog(context, styleId) {
    init {
        setContentView(layoutId)
    }
}
