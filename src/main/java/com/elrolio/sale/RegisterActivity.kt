/*
 * Runs the sign-up screen: it collects phone, password, verification code and an optional invite
 * code, then passes them to LoginPresenter, which answers through the LoginContract.View callbacks
 * here. Four text watchers copy each field into a property and recolor the register button, and
 * the selected state of linearLayout2 stands for agreeing to the terms. Asking for a code locks
 * the get-code text for 60 seconds once the reply has no error. A successful register stores the
 * uid and requests profit data, and that reply fills Constant and preferences, posts a
 * login-success event on RxBus and closes the screen.
 */
package com.elrolio.sale

import android.os.Bundle
import android.os.CountDownTimer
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
import kotlinx.android.synthetic.main.activity_register.*
import org.jetbrains.anko.toast

class RegisterActivity : BaseActivity(), LoginContract.View {
    //账号
    var account: String? = null
    //密码
    var pwd: String? = null
    //验证码
    var code: String? = null
    //邀请码
    //如果没有邀请码则传： "" 即可
    var invite_code: String = ""
    /**
     * Built on first access, so every getEmptyview call returns the same view.
     */
    private val etView: EmptyView by lazy { EmptyView(this) }
    override fun getEmptyview(): EmptyView {
        return etView
    }

    //登录注册界面的Pres
    private val loginPresenter: LoginPresenter by lazy { LoginPresenter(this) }

    /**
     * Version and ad-zone replies are not used on this screen, so these bodies are empty.
     */
    override fun getVersion(t: Version) {
    }

    override fun getAdzoneid(t: AdzoneidInfo) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_register)
        // The base toolbar is hidden, and iv_back below handles going back.
        toolbar.visibility = View.GONE
        steepStatusBar(R.color.colorPrimary)
    }

    override fun initData() {
        // A null Editable keeps the previous value, and every edit re-evaluates the button color.
        et_register_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                p0?.let { account = it.toString() }
                toSetTvRegister()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
        et_register_pwd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                p0?.let { pwd = it.toString() }
                toSetTvRegister()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
        iv_back.setOnClickListener {
            finishActivity()
        }
        et_register_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                p0?.let { code = it.toString() }
                toSetTvRegister()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
        et_invite_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Unlike the other three fields, the invite code never affects the button color
                // and is sent as typed.
                p0?.let { invite_code = it.toString() }
                toSetTvRegister()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
        // isSelected is the only record of the terms being accepted, and both the register click
        // and toSetTvRegister read it.
        linearLayout2.setOnClickListener {
            linearLayout2.isSelected = !linearLayout2.isSelected
            toSetTvRegister()
        }
        tv_terms.setOnClickListener {
            toast("服务条款")
        }
        //获取验证码
        tv_register_get_code.setOnClickListener {
            // isNullOrBlank rejects null and whitespace-only text, so account!! in the else branch
            // cannot throw.
            if (account.isNullOrBlank()) {
                et_register_phone.setError(getString(R.string.no_empty))
            } else
                loginPresenter.getCode(account!!)
        }

        //注册
        btn_register.setOnClickListener {
            // Checks run in the order phone, password, code, terms, and only the first failure is
            // reported, e.g. with phone and password both empty only the phone field shows an
            // error.
            if (account.isNullOrBlank()) {
                et_register_phone.setError(getString(R.string.no_empty))
            } else {
                if (pwd.isNullOrBlank()) {
                    et_register_pwd.setError(getString(R.string.no_empty))
                } else {
                    if (code.isNullOrBlank()) {
                        et_register_code.setError(getString(R.string.no_empty))
                    } else if (!linearLayout2.isSelected) {
                        toast("请同意服务条款！")
                    } else
                        loginPresenter.register(
                            account!!,
                            pwd!!,
                            code!!,
                            invite_code
                        )
                }
            }
        }

    }

    override fun getCode(t: CodeResult) {
        // On an error reply no countdown starts, but msg is still toasted below in both cases.
        if (!t.error) {
            toast(R.string.send_success)
            tv_register_get_code.setClickable(false);
            // Ticks every 1000 ms for 60000 ms, and integer division turns e.g. 42500 ms left into
            // "42".
            val countDownTimer = object : CountDownTimer(60000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    tv_register_get_code.setText(
                        (millisUntilFinished / 1000).toString() + "秒后重试"
                    )
                }

                override fun onFinish() {
                    tv_register_get_code.setText(R.string.get_verify_code)
                    // The get-code text becomes clickable again only after the full 60 seconds.
                    tv_register_get_code.setClickable(true)
                }
            }
            countDownTimer.start()
        }
        t.msg?.let {
            toast(it)
        }
    }

    /**
     * The button is only recolored, never disabled, so the register click repeats these checks
     * itself.
     */
    private fun toSetTvRegister() {
        if (account.isNullOrBlank() || pwd.isNullOrBlank() || code.isNullOrBlank() || !linearLayout2.isSelected) {
            btn_register.setBackgroundResource(R.drawable.shape_solid_c3_15)
        } else {
            btn_register.setBackgroundResource(R.drawable.shape_solid_primary_15)
        }
    }

    /**
     * The screen stays open after success, and closing waits for the getMineProfitData reply that
     * this uid triggers.
     */
    override fun register(t: Result) {
        if (t.error) {
            t.msg?.let {
                toast(it)
            }
        } else {
            toast(R.string.register_success)
            // 类似共享参数存储登陆信息,结合Constant获取
            Constant.ID = t.data?.uid
            PreferencesUtil.saveData(this, "user_id", t.data?.uid!!)
            loginPresenter.getMineProfitData(t.data?.uid!!)
        }
    }

    /**
     * Stores uid, mobile, name and pid in preferences and uid, mobile and pid in Constant, then
     * posts TAG_LOGIN_SUCCESS so subscribers can refresh before this activity finishes.
     */
    override fun getMineProfitData(t: Result) {
        if (t.error) {
            t.msg?.let {
                toast(it)
            }
        } else {
            toast(R.string.register_success)
            Constant.ID = t.data?.uid
            Constant.PHONE = t.data?.mobile
            Constant.PID = t.data?.pid
            PreferencesUtil.saveData(this, "user_id", t.data?.uid!!)
            PreferencesUtil.saveData(this, "user_phone", t.data?.mobile!!)
            PreferencesUtil.saveData(this, "user_name", t.data?.name!!)
            PreferencesUtil.saveData(this, "user_pid", t.data?.pid!!)
            RxBus.post(BaseEvent(Constant.TAG_LOGIN_SUCCESS, null))
            finishActivity()
        }
    }

    override fun login(t: Result) {
        TODO("not implemented")
    }

    override fun forgetPwd(t: Result) {
        TODO("not implemented")
    }
}
