/*
 * Overlays placeholder states on a RelativeLayout's own children: it hides every child and reveals
 * an inflated empty layout showing a spinner, no-data text or no-network text. status records
 * which state the last setter requested, and hideNormalView reads it, so each setter assigns
 * status before redrawing. showNormalView reverses this by making the children visible and hiding
 * the empty layout. A separate non-cancelable loading dialog is built lazily on first use and
 * shown or dismissed only when its state differs.
 */
package com.elrolio.sale.views

import android.content.Context
import android.os.Build
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.elrolio.sale.R
import com.elrolio.sale.util.NetUtil

class EmptyView : RelativeLayout {

    private val view: View
    private val layoutRoot: RelativeLayout
    private val tvNoData: TextView
    private val tvNoNetwork: TextView
    private val pbLoading: ProgressBar
    private val processingDialog: CustomDialog by lazy {
        CustomDialog(context, R.layout.dialog_loading, R.style.CustomProgressDialog)
    }

    /**
     * Read only by hideNormalView; it is overridden by missing connectivity.
     */
    private var status: Int = 0 //0:加载中 1:无数据 2:无网络

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        // Inflated without attaching, then added explicitly, so it becomes one of this layout's
        // children and is hidden or shown with them.
        view = LayoutInflater.from(context).inflate(R.layout.empty_view, this, false)
        addView(view)
        layoutRoot = view.findViewById(R.id.layout_empty_view_root)
        tvNoData = view.findViewById(R.id.tv_empty_view_no_data)
        tvNoNetwork = view.findViewById(R.id.tv_empty_view_no_network)
        pbLoading = view.findViewById(R.id.pb_empty_view_loading)

        // Skipping this in the layout editor also avoids creating the lazy dialog there.
        if (!isInEditMode) {
            val smallProgressBar: ProgressBar = processingDialog.findViewById(R.id.pb_dialog_loading)
            // Only on API 23 and above do both progress bars get the frame drawable.
            if (Build.VERSION.SDK_INT > 22) {
                smallProgressBar.indeterminateDrawable = ContextCompat.getDrawable(context, R.drawable.frame_loading_compatible)
                pbLoading.indeterminateDrawable = ContextCompat.getDrawable(context, R.drawable.frame_loading_compatible)
            }

            // Back press and outside touches cannot close the dialog; only hideProcessingDialog
            // does.
            processingDialog.setCancelable(false)
            processingDialog.setCanceledOnTouchOutside(false)
        }
    }

    private fun hideNormalView() {
        // Every child, including the inflated empty view, is hidden first; the empty root is then
        // made visible.
        if (childCount > 0)
            for (i in childCount-1 downTo 0)
                getChildAt(i).visibility = View.GONE
        layoutRoot.visibility = View.VISIBLE
        // All indicators are cleared so exactly one is shown below.
        for (i in layoutRoot.childCount-1 downTo 0)
            layoutRoot.getChildAt(i).visibility = View.GONE
        // Offline, the no-network text wins regardless of status, e.g. setNodata() shows
        // no-network.
        if (NetUtil.isConnected(context)) {
            when(status) {
                0 -> pbLoading.visibility = View.VISIBLE
                1 -> tvNoData.visibility = View.VISIBLE
                2 -> tvNoNetwork.visibility = View.VISIBLE
            }
        } else {
            tvNoNetwork.visibility = View.VISIBLE
        }
    }

    fun showNormalView() {
        if (childCount > 0)
            for (i in childCount-1 downTo 0)
                getChildAt(i).visibility = View.VISIBLE
        layoutRoot.visibility = View.GONE
    }

    fun setLoading() {
        status = 0
        hideNormalView()
    }

    fun setNodata() {
        status = 1
        hideNormalView()
    }

    fun setNonetwork() {
        status = 2
        hideNormalView()
    }

    fun showProcessingDialog() {
        // The check keeps repeated calls from showing the dialog twice.
        if (!processingDialog.isShowing)
            processingDialog.show()
    }

    fun hideProcessingDialog() {
        if (processingDialog.isShowing)
            processingDialog.dismiss()
    }
}
