/*
 * Runs the sign-in screen: text watchers copy the account and password fields into properties, and
 * the login button checks them and hands them to the presenter. Login takes two steps through
 * presenter callbacks. The login callback saves the user id and asks for profile data. The
 * getMineProfitData callback copies that profile into the shared Constant values and preferences,
 * announces success on RxBus and closes the screen.
 */
package com.elrolio.sale

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.elrolio.sale.base.BaseActivity
import com.elrolio.sale.base.BaseEvent
import com.elrolio.sale.bean.AdzoneidInfo
import com.elrolio.sale.bean.CodeResult
import com.elrolio.sale.bean.Result
import com.elrolio.sale.bean.Version
import com.elrolio.sale.contract.LoginContract
import com.elrolio.sale.module.Constant
import com.elrolio.sale.module.RxBus
import com.elrolio.sale.presenter.LoginPresenter
import com.elrolio.sale.util.PreferencesUtil
import com.elrolio.sale.views.EmptyView
import com.tencent.android.tpush.XGPushConfig
import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class LoginActivity : BaseActivity(), LoginContract.View {

    /**
     * Filled by the text watchers in initData and null until the user types; the login button
     * reads these instead of the fields.
     */
    var account: String? = null
    var pwd: String? = null
    private val etView: EmptyView by lazy { EmptyView(this) }
    /**
     * The presenter gets this activity as its View, so its results come back through login and
     * getMineProfitData below.
     */
    private val loginPresenter: LoginPresenter by lazy {
        LoginPresenter(this)
    }


    override fun getEmptyview(): EmptyView = etView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_login)
        toolbar?.visibility = View.GONE
        steepStatusBar(R.color.colorPrimary)
    }

    override fun initData() {
        et_login_account.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Runs after every edit, so clearing the field stores an empty string, which the
                // blank check on the button then rejects.
                s?.let { account = it.toString() }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        iv_back.setOnClickListener { finishActivity() }
        et_login_pwd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.let { pwd = it.toString() }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        btn_login.setOnClickListener {
            // Only the first blank field, checked account first, gets an error, and no request is
            // sent.
            if (account.isNullOrBlank()) {
                et_login_account.error = getString(R.string.no_empty)
                return@setOnClickListener
            }
            if (pwd.isNullOrBlank()) {
                et_login_pwd.error = getString(R.string.no_empty)
                return@setOnClickListener
            }

            // The push token is fetched only while it is still empty, so later logins reuse the
            // value stored in Constant.
            if (Constant.push_token.isEmpty()) {
                // 信鸽消息推送
                Constant.push_token = XGPushConfig.getToken(this)
            }
            // The non-null assertions rely on the checks above having returned whenever either
            // value was null.
            loginPresenter.login(account!!, pwd!!)
        }
        tv_login_register.setOnClickListener {
            startActivity<RegisterActivity>()
            // The transition is set right after starting the activity so that the new screen
            // slides in from the left.
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
        }
        tv_login_forget_pwd.setOnClickListener {
            startActivity<ForgetPwdActivity>()
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
        }
    }

    /**
     * First step: on an error it only shows the message; on success it stores the uid and starts
     * the profile request.
     */
    override fun login(t: Result) {
        if (t.error) {
            t.msg?.let { toast(it) }
        } else {
            Constant.ID = t.data?.uid
            PreferencesUtil.saveData(this, "user_id", t.data?.uid!!)
            loginPresenter.getMineProfitData(t.data?.uid!!)
        }
    }

    /**
     * Second step: Constant and preferences are written before the event is posted, so a
     * subscriber that reads them on TAG_LOGIN_SUCCESS sees the new user.
     */
    override fun getMineProfitData(t: Result) {
        if (t.error) {
            t.msg?.let { toast(it) }
        } else {
            Constant.PHONE = t.data?.mobile
            Constant.ID = t.data?.uid
            Constant.PID = t.data?.pid
            Constant.ADZONEID = t.data?.zid
            PreferencesUtil.saveData(this, "user_id", t.data?.uid!!)
            PreferencesUtil.saveData(this, "user_phone", t.data?.mobile!!)
            PreferencesUtil.saveData(this, "user_name", t.data?.name!!)
            PreferencesUtil.saveData(this, "user_pid", t.data?.pid!!)
            PreferencesUtil.saveData(this, "user_adzoneid", t.data?.zid!!)
            RxBus.post(BaseEvent(Constant.TAG_LOGIN_SUCCESS, t))
            finishActivity()
        }
    }


    override fun register(t: Result) {
        TODO("not implemented")
    }

    override fun getCode(t: CodeResult) {
        TODO("not implemented")
    }

    override fun forgetPwd(t: Result) {
        TODO("not implemented")
    }

    override fun getVersion(t: Version) {
        TODO("not implemented")
    }

    override fun getAdzoneid(t: AdzoneidInfo) {
        TODO("not implemented")
    }


}
