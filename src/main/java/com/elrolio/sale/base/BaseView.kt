/*
 * Interface whose default methods map loading, processing-dialog and no-data states onto the
 * EmptyView the implementer returns, fetched again on each call.
 */
package com.elrolio.sale.base

import com.elrolio.sale.views.EmptyView

interface BaseView {
    fun getEmptyview(): EmptyView

    fun showLoading(){
        getEmptyview().setLoading()

    }
    fun hideLoading(){
        getEmptyview().showNormalView()
    }

    fun showProcessing(){
        getEmptyview().showProcessingDialog()

    }

    fun hideProcessing(){
        getEmptyview().hideProcessingDialog()
    }

    fun noData(){
        getEmptyview().setNodata()
    }


}
