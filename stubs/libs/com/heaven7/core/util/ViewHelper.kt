// Stand-in for heaven7's ViewHelper (com.heaven7.core.util): finds and sets the views of one list row.
package com.heaven7.core.util

import android.view.View
import android.widget.ImageView
import android.widget.TextView

class ViewHelper(private val root: View) {
    @Suppress("UNCHECKED_CAST")
    fun <T : View?> getView(id: Int): T = root.findViewById<View>(id) as T

    fun setText(id: Int, text: CharSequence?) = apply { getView<TextView>(id).text = text }

    fun setImageResource(id: Int, resId: Int) = apply { getView<ImageView>(id).setImageResource(resId) }

    fun setRootOnClickListener(listener: View.OnClickListener) = apply { root.setOnClickListener(listener) }
}
