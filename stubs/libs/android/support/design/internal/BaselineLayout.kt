// Stand-in for the design library 25.3.1's BaselineLayout (the bottom navigation item's label box), whose own copy calls
// an appcompat 25 helper that appcompat 26.1.0 no longer has. Lays its children one over another, aligned on a baseline.
package android.support.design.internal

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

class BaselineLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        ViewGroup(context, attrs, defStyleAttr) {
    private var baseline = -1

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = 0
        var above = 0
        var below = 0
        var height = 0
        baseline = -1
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            val childBaseline = child.baseline
            if (childBaseline != -1) {
                above = maxOf(above, childBaseline)
                below = maxOf(below, child.measuredHeight - childBaseline)
                baseline = above
            }
            width = maxOf(width, child.measuredWidth)
            height = maxOf(height, child.measuredHeight)
        }
        height = maxOf(height, above + below) + paddingTop + paddingBottom
        width += paddingLeft + paddingRight
        // Sizes itself with resolveSize, so a child's too-small measured state never reaches this
        // layout's parent, unlike the design library's BaselineLayout, which combines its
        // children's measured states and passes them to resolveSizeAndState.
        setMeasuredDimension(resolveSize(maxOf(width, suggestedMinimumWidth), widthMeasureSpec),
                resolveSize(maxOf(height, suggestedMinimumHeight), heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val left = paddingLeft + (r - l - paddingLeft - paddingRight - child.measuredWidth) / 2
            val top = paddingTop + if (baseline != -1 && child.baseline != -1) baseline - child.baseline else 0
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
        }
    }

    override fun getBaseline() = if (baseline == -1) -1 else baseline + paddingTop
}
