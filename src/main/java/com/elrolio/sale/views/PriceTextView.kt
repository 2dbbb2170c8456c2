/*
 * A TextView subclass that adds no behaviour of its own.
 */
package com.elrolio.sale.views

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class PriceTextView(context: Context?, attrs: AttributeSet?) : TextView(context, attrs)
