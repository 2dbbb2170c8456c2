/*
 * Declares the account presenter and view pair: login, password reset, registration, adzone
 * lookup, verification code, version check and profit fetch are requested through the presenter,
 * and each result comes back through the view method of the same name, four of them as Result.
 */
package com.elrolio.sale.contract

import com.elrolio.sale.base.BaseView
import com.elrolio.sale.bean.AdzoneidInfo
import com.elrolio.sale.bean.CodeResult
import com.elrolio.sale.bean.Result
import com.elrolio.sale.bean.Version

interface LoginContract {
    interface Presenter {
        fun login(account: String, pwd: String)
        fun forgetPwd(account: String, pwd: String, code: String)
        fun register(account: String, pwd: String, code: String, invite_code: String)
        fun getAdzoneid(agentid: String)
        fun getCode(account: String)
        fun getVersion()
        fun getMineProfitData(uid: String);
    }

    interface View : BaseView {
        fun login(t: Result)
        fun forgetPwd(t: Result)
        fun register(t: Result)
        fun getAdzoneid(t: AdzoneidInfo)
        fun getCode(t: CodeResult)
        fun getVersion(t: Version)
        fun getMineProfitData(t: Result)
    }
}
