/*
 * Runs a password-reset screen in which the phone, new password and code fields are mirrored into
 * local variables and two buttons send requests through LoginPresenter. The presenter answers
 * through the LoginContract.View callbacks forgetPwd and getCode. These toast the outcome and, on
 * success, either close the screen or start a 60-second countdown that blocks repeat code
 * requests.
 */
package com.elrolio.sale

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.elrolio.sale.base.BaseActivity
import com.elrolio.sale.bean.AdzoneidInfo
import com.elrolio.sale.bean.CodeResult
import com.elrolio.sale.bean.Result
import com.elrolio.sale.bean.Version
import com.elrolio.sale.contract.LoginContract
import com.elrolio.sale.presenter.LoginPresenter
import com.elrolio.sale.views.EmptyView
import kotlinx.android.synthetic.main.activity_forget_pwd.*
import org.jetbrains.anko.toast

class ForgetPwdActivity : BaseActivity(), LoginContract.View {
    override fun getMineProfitData(t: Result) {
        TODO("not implemented")
    }

    override fun getAdzoneid(t: AdzoneidInfo) {
        TODO("not implemented")
    }

    override fun getVersion(t: Version) {
        TODO("not implemented")
    }

    override fun getEmptyview(): EmptyView {
        return etView
    }

    /**
     * Created on the first getEmptyview call and returned to the base class from then on.
     */
    private val etView by lazy { EmptyView(this) }
    /**
     * Created on first use and given this activity, so results come back through forgetPwd and
     * getCode below.
     */
    private val loginPresenter by lazy { LoginPresenter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_forget_pwd)
        toolbar?.visibility = View.GONE
        steepStatusBar(R.color.colorPrimary)
    }

    override fun initData() {
        // The watchers and click handlers capture these variables. Each stays null until its field
        // is edited, so isNullOrBlank covers both untouched and cleared fields.
        var account: String? = null
        var pwd: String? = null
        var code: String? = null
        et_forget_pwd_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Copies the whole text after each edit, so account always matches the field's
                // current content.
                account = p0?.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        et_forget_pwd_pwd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                pwd = p0?.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        et_forget_pwd_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                code = p0?.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        tv_forget_pwd_get_code.setOnClickListener {
            if (account.isNullOrBlank()) {
                et_forget_pwd_phone.error = getString(R.string.no_empty)
            } else {
                // The !! cannot fail here, because isNullOrBlank returned false, which means
                // account is not null.
                loginPresenter.getCode(account!!)
            }
        }
        iv_forget_back.setOnClickListener {
            finishActivity()
        }
        btn_forget_pwd.setOnClickListener {
            // Checks run top to bottom and stop at the first failure, so one tap flags only one
            // field. For example, with both password and code empty, only the password field shows
            // an error.
            if (account.isNullOrBlank()) {
                et_forget_pwd_phone.error = getString(R.string.no_empty)
            } else if (pwd.isNullOrBlank()) {
                et_forget_pwd_pwd.error = getString(R.string.no_empty)
            } else if (code.isNullOrBlank()) {
                et_forget_pwd_code.error = getString(R.string.no_empty)
            } else if (et_forget_pwd_align.text.toString().isBlank()) {
                et_forget_pwd_align.error = getString(R.string.no_empty)
            } else if (!pwd.equals(et_forget_pwd_align.text.toString())) {
                et_forget_pwd_align.error = getString(R.string.align_not)
            } else {
                loginPresenter.forgetPwd(account!!, pwd!!, code!!)
            }
        }


    }

    override fun login(t: Result) {
        TODO("not implemented")
    }

    override fun register(t: Result) {
        TODO("not implemented")
    }

    override fun forgetPwd(t: Result) {
        // On failure a toast appears only if the result carries a message; otherwise nothing is
        // shown.
        if (t.error) {
            t.msg?.let { toast(it) }
        } else {
            toast(R.string.reset_success)
            finishActivity()
        }
    }

    override fun getCode(t: CodeResult) {
        if (!t.error) {
            toast(R.string.send_success)
            tv_forget_pwd_get_code.isClickable = false
            // Runs for 60000 ms with a tick every 1000 ms. The label shows whole seconds left, so
            // 59500 ms displays as 59.
            val countDownTimer = object : CountDownTimer(60 * 1000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    tv_forget_pwd_get_code.text = "${millisUntilFinished / 1000}秒后重试"
                }

                // Restores the original label and makes the button tappable again.
                override fun onFinish() {
                    tv_forget_pwd_get_code.text = getString(R.string.get_verify_code)
                    tv_forget_pwd_get_code.isClickable = true
                }
            }
            countDownTimer.start()
        }
        // Runs on both success and failure, so a successful send can show the fixed toast and then
        // the server's message.
        t.msg?.let { toast(it) }
    }
}
