/*
 * Connects the login screen's view to HttpRequests for login, registration, password reset,
 * verification codes, profit data, adzone lookup and version checks. Every override builds a
 * SubscriberOnNextListener, wraps it in MySubscriber and hands it to the matching HttpRequests
 * call. The view method with the same name receives either the server bean or a failure bean built
 * in onError. So the view handles success and failure in one callback per request. Every request
 * except getAdzoneid also shows the processing indicator on start and hides it before delivering.
 */
package com.elrolio.sale.presenter

import com.elrolio.sale.bean.AdzoneidInfo
import com.elrolio.sale.bean.CodeResult
import com.elrolio.sale.bean.Result
import com.elrolio.sale.bean.Version
import com.elrolio.sale.contract.LoginContract
import com.elrolio.sale.module.HttpRequests
import com.elrolio.sale.module.MySubscriber
import com.elrolio.sale.module.SubscriberOnNextListener
import java.lang.ref.WeakReference

class LoginPresenter(val view: LoginContract.View) : LoginContract.Presenter{
    /**
     * Sends only uid. The Result, or on failure Result(true, e.message), goes to the view's
     * getMineProfitData after the indicator is hidden.
     */
    override fun getMineProfitData(uid: String) {
        val sublistener = object : SubscriberOnNextListener<Result> {
            override fun onStart() {
               weakReference.get()?.showProcessing()

            }

            override fun Next(t: Result) {
                weakReference.get()?.hideProcessing()
                weakReference.get()?.getMineProfitData(t)
            }

            override fun onError(e: Throwable) {
                weakReference.get()?.hideProcessing()
                weakReference.get()?.getMineProfitData(Result(true,e.message))

            }
        }

        HttpRequests.getMineProfitData(MySubscriber(sublistener), uid)

    }

    /**
     * This is the only request here that never shows or hides the processing indicator. Its error
     * bean is AdzoneidInfo(true, null), so the exception message is dropped rather than passed on.
     */
    override fun getAdzoneid(agentid: String) {
        val sublistener = object : SubscriberOnNextListener<AdzoneidInfo> {
            override fun onStart() {
            }

            override fun Next(t: AdzoneidInfo) {
                weakReference.get()?.getAdzoneid(t)
            }

            override fun onError(e: Throwable) {
                weakReference.get()?.getAdzoneid(AdzoneidInfo(true, null))
            }
        }

        HttpRequests.getAdzoneid(MySubscriber(sublistener), agentid)
    }

    /**
     * Although declared after the first two methods, this property is initialised during
     * construction. The listeners only read it when their callbacks run, so the overrides never
     * see it unset.
     */
    private val weakReference: WeakReference<LoginContract.View> = WeakReference(view)

    /**
     * account and pwd are forwarded as given. Success and failure both arrive at the view's login,
     * failure as Result(true, e.message).
     */
    override fun login(account: String, pwd: String) {
        val sublistener = object : SubscriberOnNextListener<Result> {
            override fun onStart() {
                weakReference.get()?.showProcessing()

            }

            override fun Next(t: Result) {
                weakReference.get()?.hideProcessing()
                weakReference.get()?.login(t)
            }

            override fun onError(e: Throwable) {
                weakReference.get()?.hideProcessing()
                weakReference.get()?.login(Result(true,e.message))

            }
        }

        HttpRequests.login(MySubscriber(sublistener), account, pwd)

    }

    /**
     * All four strings, including code and invite_code, go to HttpRequests.register unchanged,
     * with no checks here for empty values.
     */
    override fun register(account: String, pwd: String, code: String, invite_code: String) {
        val sublistener = object : SubscriberOnNextListener<Result> {
            override fun onStart() {
                weakReference.get()?.showProcessing()

            }

            override fun Next(t: Result) {
                weakReference.get()?.hideProcessing()
                weakReference.get()?.register(t)
            }

            override fun onError(e: Throwable) {
                weakReference.get()?.hideProcessing()
                weakReference.get()?.register(Result(true,e.message))

            }
        }

        HttpRequests.register(MySubscriber(sublistener), account, pwd, code, invite_code)

    }

    /**
     * Same flow as register without the invite code. The view's forgetPwd gets either the server
     * Result or Result(true, e.message).
     */
    override fun forgetPwd(account: String, pwd: String, code: String) {
        val sublistener = object : SubscriberOnNextListener<Result> {
            override fun onStart() {
                weakReference.get()?.showProcessing()

            }

            override fun Next(t: Result) {
                weakReference.get()?.hideProcessing()
                weakReference.get()?.forgetPwd(t)
            }

            override fun onError(e: Throwable) {
                weakReference.get()?.hideProcessing()
                weakReference.get()?.forgetPwd(Result(true,e.message))

            }
        }

        HttpRequests.forgetPwd(MySubscriber(sublistener), account, pwd, code)


    }

    /**
     * Returns a CodeResult rather than a Result, so the failure bean is CodeResult(true,
     * e.message).
     */
    override fun getCode(account: String) {
        val sublistener = object : SubscriberOnNextListener<CodeResult> {
            override fun onStart() {
                weakReference.get()?.showProcessing()

            }

            override fun Next(t: CodeResult) {
                weakReference.get()?.hideProcessing()
                weakReference.get()?.getCode(t)
            }

            override fun onError(e: Throwable) {
                weakReference.get()?.hideProcessing()
                weakReference.get()?.getCode(CodeResult(true,e.message))

            }
        }

        HttpRequests.getCode(MySubscriber(sublistener), account)
    }

    /**
     * Takes no arguments and sends none.
     */
    override fun getVersion() {
        val sublistener = object : SubscriberOnNextListener<Version> {
            override fun onStart() {
                weakReference.get()?.showProcessing()

            }

            override fun Next(t: Version) {
                weakReference.get()?.hideProcessing()
                weakReference.get()?.getVersion(t)
            }

            override fun onError(e: Throwable) {
                weakReference.get()?.hideProcessing()
                // Unlike the other beans, Version takes null first and true second here, and it
                // carries no exception message to the view.
                weakReference.get()?.getVersion(Version(null,true))

            }
        }

        HttpRequests.getVersion(MySubscriber(sublistener))

    }

}
