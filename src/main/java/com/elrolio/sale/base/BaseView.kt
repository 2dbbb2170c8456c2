package com.elrolio.sale.base

import com.elrolio.sale.views.EmptyView

/**
 * Implementers supply emptyview. Each default forwards to one of its state methods.
 */
interface BaseView {
    val emptyview: EmptyView

    fun showLoading(){
        emptyview.setLoading()

    }
    fun hideLoading(){
        emptyview.showNormalView()
    }

    fun showProcessing(){
        emptyview.showProcessingDialog()

    }

    fun hideProcessing(){
        emptyview.hideProcessingDialog()
    }

    fun noData(){
        emptyview.setNodata()
    }


}
