/*
 * Connects the income screen's view to HttpRequests for team data, profit data and invite-code
 * binding. Each override builds a SubscriberOnNextListener, wraps it in MySubscriber and passes it
 * to the matching HttpRequests call. The listener shows the processing indicator in onStart. In
 * Next or onError it hides the indicator, then passes a bean to the view method with the same
 * name. Failures reach the view through that same callback, as a bean built from true and the
 * exception message.
 */
package com.elrolio.sale.presenter

import com.elrolio.sale.bean.CodeResult
import com.elrolio.sale.bean.ProfitInfo
import com.elrolio.sale.bean.TeamInfo
import com.elrolio.sale.contract.IncomeContract
import com.elrolio.sale.module.HttpRequests
import com.elrolio.sale.module.MySubscriber
import com.elrolio.sale.module.SubscriberOnNextListener
import java.lang.ref.WeakReference

class IncomePresenter(val view: IncomeContract.View) : IncomeContract.Presenter{
    /**
     * Every callback reads the view through get() with a safe call. If get() returns null, the
     * hide and deliver steps are skipped instead of throwing, and each of the two get() calls is
     * checked separately.
     */
    private val weakReference: WeakReference<IncomeContract.View> = WeakReference(view)
    override fun getTeam(uid: String, type: String, page: String) {
        val sublistener = object : SubscriberOnNextListener<TeamInfo> {
            override fun onStart() {
                weakReference.get()?.showProcessing()
            }

            override fun Next(t: TeamInfo) {
                // The indicator is hidden before the result is delivered, so the view handles the
                // result with the indicator already gone. onError keeps the same order.
                weakReference.get()?.hideProcessing()
                weakReference.get()?.getTeam(t)
            }

            override fun onError(e: Throwable) {
                weakReference.get()?.hideProcessing()
                // The error path reuses getTeam with TeamInfo(true, e.message). e.message may be
                // null, so the view sees a failure only through the contents of the bean.
                weakReference.get()?.getTeam(TeamInfo(true,e.message))
            }
        }

        HttpRequests.getTeam(MySubscriber(sublistener), uid, type, page)
    }

    override fun getProfit(uid: String, type: String, date: String) {
        val sublistener = object : SubscriberOnNextListener<ProfitInfo> {
            override fun onStart() {
                weakReference.get()?.showProcessing()
            }

            override fun Next(t: ProfitInfo) {
                weakReference.get()?.hideProcessing()
                weakReference.get()?.getProfit(t)
            }

            override fun onError(e: Throwable) {
                weakReference.get()?.hideProcessing()
                weakReference.get()?.getProfit(ProfitInfo(true,e.message))
            }
        }

        // type and date are passed through unchanged, and the profit result reaches the view only
        // through the listener above.
        HttpRequests.getProfit(MySubscriber(sublistener), uid, type, date)
    }

    override fun bindInviteCode(uid: String, invite_code: String) {
        val sublistener = object : SubscriberOnNextListener<CodeResult> {
            override fun onStart() {
                weakReference.get()?.showProcessing()
            }

            override fun Next(t: CodeResult) {
                weakReference.get()?.hideProcessing()
                weakReference.get()?.bindInviteCode(t)
            }

            override fun onError(e: Throwable) {
                weakReference.get()?.hideProcessing()
                weakReference.get()?.bindInviteCode(CodeResult(true,e.message))
            }
        }

        // The method returns nothing; the CodeResult reaches the view only through bindInviteCode
        // on the listener.
        HttpRequests.bindInviteCode(MySubscriber(sublistener), uid, invite_code)


    }

}
