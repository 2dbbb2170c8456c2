/*
 * Shows the account tab: a login form while no user is known, otherwise a scroll view with welcome
 * text, income figures, team size and an avatar. A login runs through LoginPresenter. login()
 * stores the uid and requests profit data. getMineProfitData() copies the user fields into
 * Constant and preferences, renders through isLoginRear, then posts TAG_LOGIN_SUCCESS on RxBus,
 * which this fragment also receives. Login state is shared through the Constant fields PHONE, ID,
 * PID and ADZONEID and the "user_*" preference keys; the logout dialog clears them. A separate
 * Alibc authorization is tracked in isLogin and toggled by the link button.
 */
package com.elrolio.sale

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.ali.auth.third.ui.context.CallbackContext
import com.alibaba.baichuan.android.trade.AlibcTrade
import com.alibaba.baichuan.android.trade.AlibcTradeSDK
import com.alibaba.baichuan.android.trade.model.AlibcShowParams
import com.alibaba.baichuan.android.trade.model.OpenType
import com.alibaba.baichuan.android.trade.page.AlibcMyCartsPage
import com.alibaba.baichuan.android.trade.page.AlibcMyOrdersPage
import com.alibaba.baichuan.trade.biz.login.AlibcLogin
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.elrolio.sale.base.BaseEvent
import com.elrolio.sale.base.BaseFragment
import com.elrolio.sale.bean.AdzoneidInfo
import com.elrolio.sale.bean.CodeResult
import com.elrolio.sale.bean.Result
import com.elrolio.sale.bean.User
import com.elrolio.sale.bean.Version
import com.elrolio.sale.contract.LoginContract
import com.elrolio.sale.module.Constant
import com.elrolio.sale.module.DemoTradeCallback
import com.elrolio.sale.module.GlideCircleTransform
import com.elrolio.sale.module.RxBus
import com.elrolio.sale.presenter.LoginPresenter
import com.elrolio.sale.util.PreferencesUtil
import com.elrolio.sale.views.CustomDialog
import com.elrolio.sale.views.EmptyView
import com.tencent.android.tpush.XGPushConfig
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * Acts as the LoginContract.View for its own LoginPresenter, so network results come back into
 * login() and getMineProfitData().
 */
class MineFragment : BaseFragment(), LoginContract.View {
    /**
     * 是否登录
     */
    var isLogin = false
        /**
         * Holds the Alibc authorization state, not the app account. isLoginRear sets it when the
         * SDK already has a session, and the link button callbacks flip it; only this class can
         * write it.
         */
        private set
    /**
     * Built from context and handed to BaseFragment through getEmptyview; the processing dialog
     * for the link button uses the separate emptyView below.
     */
    private val etView by lazy { EmptyView(context) }
    /**
     * Created on first use with this fragment as its view, so every request it makes reports back
     * through the overridden callbacks.
     */
    private val loginPresenter: LoginPresenter by lazy { LoginPresenter(this) }
    /**
     * Requests H5 pages; the order and cart handlers also call setForceH5(true) before showing a
     * page.
     */
    private val alibcShowParams by lazy { AlibcShowParams(OpenType.H5, false) }

    /**
     * 退出
     */
    private val logoutDialog: CustomDialog by lazy {
        // Built on first access. isLoginRear writes the phone number into it, and onViewClick
        // wires its two buttons, so the dialog exists before it is shown.
        CustomDialog(
                context,
                R.layout.dialog_logout,
                R.style.MyAnimDialog
        )
    }
    /**
     * Built from activity; only the Alibc login and logout paths show and hide its processing
     * dialog.
     */
    private val emptyView by lazy { EmptyView(activity) }
    /**
     * 嵌套布局
     */
    override fun getEmptyview(): EmptyView {
        // Returns etView, not emptyView.
        return etView
    }

    /**
     * Passed as the first argument of AlibcMyOrdersPage; nothing in this class changes it from 0.
     */
    private var orderType = 0
    /**
     * Stays null until profit data has been rendered. isLoginRear does its work only while this is
     * null, and the logout button resets it so the next login renders again. The income and team
     * buttons do nothing while it is null.
     */
    var userData: User? = null
    /**
     * 密码
     */
    var pwd = ""

    /**
     * On an error result, toasts the message. On success, stores the uid and requests profit data,
     * and getMineProfitData does the rendering.
     */
    override fun login(t: Result) {
        if (t.error) {
            t.msg?.let { activity!!.toast(it) }
        } else {
            Constant.ID = t.data?.uid
            // A successful result must carry data.uid; the !! throws when either data or uid is
            // null.
            PreferencesUtil.saveData(context , "user_id", t.data?.uid!!)
            loginPresenter.getMineProfitData(t.data?.uid!!)
        }
    }

    /**
     * This fragment acts only on login and profit results; it leaves this and the next three
     * LoginContract callbacks empty.
     */
    override fun register(t: Result) {
    }

    override fun forgetPwd(t: Result) {
    }

    override fun getCode(t: CodeResult) {
    }

    override fun getVersion(t: Version) {
    }

    override fun getAdzoneid(t: AdzoneidInfo) {
    }

    /**
     * On an error result, toasts the message and falls back to the login form. On success, copies
     * mobile, uid, pid and zid into Constant and preferences, renders the user, then broadcasts
     * the result.
     */
    override fun getMineProfitData(t: Result) {
        if (t.error) {
            t.msg?.let {
                activity!!.toast(it)
            }
            // Shows the login form and hides the content; the same pair of visibility changes
            // appears in lazyLoadData, initData and the logout button.
            view.findViewById<View>(R.id.mine_login).visibility = View.VISIBLE
            view.findViewById<ScrollView>(R.id.sl_show).visibility = View.GONE
        } else {
            Constant.PHONE = t.data?.mobile
            Constant.ID = t.data?.uid
            Constant.PID = t.data?.pid
            Constant.ADZONEID = t.data?.zid
            // Each saved field is force-unwrapped, so a result missing name, pid or zid throws
            // before anything renders.
            PreferencesUtil.saveData(context , "user_id", t.data?.uid!!)
            PreferencesUtil.saveData(context , "user_phone", t.data?.mobile!!)
            PreferencesUtil.saveData(context , "user_name", t.data?.name!!)
            PreferencesUtil.saveData(context , "user_pid", t.data?.pid!!)
            PreferencesUtil.saveData(context , "user_adzoneid", t.data?.zid!!)
            // Runs after Constant.PHONE is set, because isLoginRear writes PHONE into the welcome
            // text and the logout dialog.
            isLoginRear(t)
            // This fragment's own subscriber also gets this event and calls isLoginRear again.
            // Because userData was already set one line up, that second call does nothing.
            RxBus.post(BaseEvent(Constant.TAG_LOGIN_SUCCESS, t))

        }
    }

    /**
     * The inflated layout is stored in mView before the base call, so the base class has it when
     * it runs.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mView = inflater!!.inflate(R.layout.fragment_mine, container, false)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Treats the user as logged in only when both PHONE and ID are non-blank; otherwise shows the
     * login form.
     */
    override fun lazyLoadData() {
        if (!Constant.PHONE.isNullOrBlank() && !Constant.ID.isNullOrBlank()) {
            isLoginRear(null)
        } else {
            view.findViewById<View>(R.id.mine_login).visibility = View.VISIBLE
            view.findViewById<ScrollView>(R.id.sl_show).visibility = View.GONE
        }
    }

    /**
     * Makes the same login check as lazyLoadData, then wires every click listener and subscribes
     * to login broadcasts.
     */
    override fun initData() {
        if (!Constant.PHONE.isNullOrBlank() && !Constant.ID.isNullOrBlank()) {
            isLoginRear(null)
        } else {
            view.findViewById<View>(R.id.mine_login).visibility = View.VISIBLE
            view.findViewById<ScrollView>(R.id.sl_show).visibility = View.GONE
        }
        onViewClick()
        setLoginClick()
        // The event is destructured into (msgWhat, obj). Only TAG_LOGIN_SUCCESS is handled, and
        // other tags are ignored. The subscription is added to rxSubscriptions with the base
        // class's other subscriptions.
        rxSubscriptions.add(RxBus.toObserverable().subscribe { (msgWhat, obj) ->
            when (msgWhat) {
                Constant.TAG_LOGIN_SUCCESS -> {
                    isLoginRear(obj)
                }
            }
        })
    }

    /**
     * Does nothing once userData is set. If obj is a Result with data, for example the one from
     * getMineProfitData, that data becomes userData and is drawn. If obj is null, as from
     * initData, the stored "user_id" is read; any value other than the default "-1" triggers a
     * profit request, and its result re-enters here with data.
     */
    private fun isLoginRear(obj: Any?) {
        if (userData == null) {
            view.findViewById<View>(R.id.mine_login).visibility = View.GONE
            view.findViewById<ScrollView>(R.id.sl_show).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_statu).text = getString(R.string.welcome)
            view.findViewById<TextView>(R.id.tv_fragment_mine_welcome).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_fragment_mine_welcome).text = getString(R.string.id) + Constant.PHONE
            //退出提示
            logoutDialog.findViewById<TextView>(R.id.tv_dialog_logout_phone).text = "你当前登入的手机号码为\n" + Constant.PHONE
            // When the Alibc SDK already holds a session, marks isLogin and shows the session nick
            // with the cancel-authorization label.
            if (AlibcLogin.getInstance() != null && AlibcLogin.getInstance().isLogin) {
                isLogin = true
                view.findViewById<TextView>(R.id.tv_statu).text = getString(R.string.welcome)
                view.findViewById<TextView>(R.id.tv_fragment_mine_welcome).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_fragment_mine_welcome).text = getString(R.string.id) + Constant.PHONE
                view.findViewById<TextView>(R.id.tv_fragment_mine_link).text = getString(R.string.cancel_author)
                view.findViewById<TextView>(R.id.tv_fragment_mine_author).text = "已授权:" + AlibcLogin.getInstance().session.nick
            }
            //展示数据
            if (obj != null && obj is Result && obj.data != null) {
                userData = obj.data
                setDtatForView()
            } else {
                // The stored value is returned untyped, so it is type-checked as a String before
                // use.
                val uid = PreferencesUtil.getData(context, "user_id", "-1")
                if (uid is String && uid != "-1") {
                    loginPresenter.getMineProfitData(uid)
                }
            }
        }
    }

    /**************************************** Click ******************************************************/
    /**
     * 登录点击
     */
    fun setLoginClick() {
        // The login layout's back arrow is hidden in this fragment.
        view.findViewById<ImageView>(R.id.iv_back).visibility = View.GONE
        //登录
        view.findViewById<Button>(R.id.btn_login).setOnClickListener {
            // The account field is rejected when blank. The password below is rejected only when
            // empty, so a password of spaces passes.
            if (view.findViewById<EditText>(R.id.et_login_account).text.isNullOrBlank()) {
                view.findViewById<EditText>(R.id.et_login_account).error = getString(R.string.no_empty)
            } else {
                // pwd keeps the typed password, but the login call below reads the field again
                // rather than using pwd.
                pwd = view.findViewById<EditText>(R.id.et_login_pwd).text.toString()
                if (pwd.isEmpty()) {
                    view.findViewById<EditText>(R.id.et_login_pwd).error = getString(R.string.no_empty)
                } else {
                    // Fetches the push token once and caches it in Constant.push_token; later taps
                    // reuse the cached value.
                    if (Constant.push_token.isEmpty()) {
                        Constant.push_token = XGPushConfig.getToken(context)
                    }
                    // Sends the account and password to the presenter; the answer arrives in
                    // login().
                    loginPresenter.login(view.findViewById<EditText>(R.id.et_login_account).text.toString() ,
                            view.findViewById<EditText>(R.id.et_login_pwd).text.toString())
                }
            }
        }
        //注册
        view.findViewById<TextView>(R.id.tv_login_register).setOnClickListener {
            // Each navigation calls overridePendingTransition right after starting the activity,
            // so the new screen slides in from the left.
            activity!!.startActivity<RegisterActivity>()
            activity!!.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
        }
        //忘记密码
        view.findViewById<TextView>(R.id.tv_login_forget_pwd).setOnClickListener {
            activity!!.startActivity<ForgetPwdActivity>()
            activity!!.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
        }
    }

    /**
     * 设置数据
     */
    fun setDtatForView() {
        // Returns without change when userData is null.
        if (userData != null) {
            // Appends the people unit to the agent count; the three income values are shown as
            // given.
            view.findViewById<TextView>(R.id.tv_mine_team_num).text = "${userData!!.total_agents}人"
            view.findViewById<TextView>(R.id.tv_mine_income_day).text = userData!!.today_income
            view.findViewById<TextView>(R.id.tv_mine_income_month).text = userData!!.month_income
            view.findViewById<TextView>(R.id.tv_mine_income_total).text = userData!!.total_income
            // The account avatar is loaded without disk caching and drawn as a circle, with
            // ic_male as both the placeholder and the error image.
            Glide
                    .with(this@MineFragment)
                    .load(userData!!.small_avatar)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transform(GlideCircleTransform(activity!!))
                    .error(R.drawable.ic_male)
                    .placeholder(R.drawable.ic_male)
                    .into(view.findViewById<ImageView>(R.id.iv_fragment_mine_avatar))
        }
    }

    /**
     * 监听点击事件
     */
    fun onViewClick() {
        //小组
        view.findViewById<TextView>(R.id.tv_fragment_mine_team_leader).setOnClickListener {
            // Opens the team leader screen with no login check.
            activity!!.startActivity<TeamLeaderActivity>()
            activity!!.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
        }
        //我的订单
        view.findViewById<LinearLayout>(R.id.tv_fragment_mine_order).setOnClickListener {
            // The orders, cart, share, invite, status, link and avatar handlers all treat a blank
            // Constant.PHONE as logged out and go to LoginActivity.
            if (Constant.PHONE.isNullOrBlank()) {
                activity!!.startActivity<LoginActivity>()
                activity!!.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            } else {
                // Forces H5 mode before showing the orders page; DemoTradeCallback receives the
                // trade result.
                AlibcTradeSDK.setForceH5(true)
                val alibcBasePage = AlibcMyOrdersPage(orderType, true)
                AlibcTrade.show(activity, alibcBasePage, alibcShowParams, null, null, DemoTradeCallback())
            }
        }
        //我的购物车
        view.findViewById<TextView>(R.id.tv_fragment_mine_cart).setOnClickListener {
            if (Constant.PHONE.isNullOrBlank()) {
                activity!!.startActivity<LoginActivity>()
                activity!!.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            } else {
                AlibcTradeSDK.setForceH5(true)
                // The cart page uses the same H5 setting and show parameters as the orders page.
                val alibcBasePage = AlibcMyCartsPage()
                AlibcTrade.show(activity, alibcBasePage, alibcShowParams, null, null, DemoTradeCallback())
            }
        }
        //分享
        view.findViewById<LinearLayout>(R.id.tv_fragment_mine_share).setOnClickListener {
            if (Constant.PHONE.isNullOrBlank()) {
                activity!!.startActivity<LoginActivity>()
                activity!!.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            } else {
                // Sharing needs only a logged-in phone, not loaded userData.
                activity!!.startActivity<ShareActivity>()
                activity!!.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            }
        }
        //今日收益
        view.findViewById<LinearLayout>(R.id.ll_mine_income_day).setOnClickListener {
            // The three income rows pass profit_num 0, 1 or 2 to pick the day, month or total
            // view. All three also pass total_income, and each does nothing until total_income is
            // non-empty.
            if (userData != null && userData!!.total_income.isNotEmpty()) {
                activity!!.startActivity<ProfitActivity>("profit_num" to 0, "total_income" to userData!!.total_income)
                activity!!.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            }
        }
        //本月收益
        view.findViewById<LinearLayout>(R.id.ll_mine_income_month).setOnClickListener {
            if (userData != null && userData!!.total_income.isNotEmpty()) {
                activity!!.startActivity<ProfitActivity>("profit_num" to 1, "total_income" to userData!!.total_income)
                activity!!.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            }
        }
        //累计收益
        view.findViewById<LinearLayout>(R.id.ll_mine_income_total).setOnClickListener {
            if (userData != null && userData!!.total_income.isNotEmpty()) {
                activity!!.startActivity<ProfitActivity>("profit_num" to 2, "total_income" to userData!!.total_income)
                activity!!.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            }
        }
        //我的收益
        view.findViewById<LinearLayout>(R.id.tv_fragment_mine_profit).setOnClickListener {
            if (userData != null && userData!!.total_income.isNotEmpty()) {
                // The general profit entry reuses profit_num 0, the same as the day row.
                activity!!.startActivity<ProfitActivity>("profit_num" to 0, "total_income" to userData!!.total_income)
                activity!!.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            }
        }
        //我的团队
        view.findViewById<LinearLayout>(R.id.tv_fragment_mine_team).setOnClickListener {
            // Requires a non-empty agent count, which is passed on as team_num.
            if (userData != null && userData!!.total_agents.isNotEmpty()) {
                activity!!.startActivity<MyTeamActivity>("team_num" to userData!!.total_agents)
                activity!!.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            }
        }
        //邀请码
        view.findViewById<TextView>(R.id.tv_fragment_mine_invite).setOnClickListener {
            if (Constant.PHONE.isNullOrBlank()) {
                activity!!.startActivity<LoginActivity>()
            } else {
                // Started for a result under TO_BIND_CODE with the current invite code;
                // onActivityResult stores the returned code.
                startActivityForResult(Intent(activity, BindInviteCodeActivity::class.java).putExtra("invite_code", userData?.invite_code), TO_BIND_CODE)
            }
            // The slide animation is applied after either branch.
            activity!!.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
        }
        //系统设置
        view.findViewById<TextView>(R.id.tv_fragment_mine_setting).setOnClickListener {
            activity!!.startActivity<SettingActivity>()
            activity!!.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
        }
        //使用指南
        view.findViewById<TextView>(R.id.tv_fragment_mine_guide).setOnClickListener {
            // Opens WebActivity with the guide address in the "url" extra.
            activity!!.startActivity<WebActivity>("url" to "http://app.example/api/" + "guide")
            activity!!.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
        }
        //关于我们
        view.findViewById<TextView>(R.id.tv_fragment_mine_about).setOnClickListener {
            // About us and customer service open the same activity, told apart only by the "title"
            // extra.
            activity!!.startActivity<AboutActivity>("title" to "关于我们")
            activity!!.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
        }
        //联系客服
        view.findViewById<TextView>(R.id.tv_fragment_mine_wechat).setOnClickListener {
            activity!!.startActivity<AboutActivity>("title" to "联系客服")
            activity!!.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
        }
        //登录状态
        view.findViewById<TextView>(R.id.tv_statu).setOnClickListener {
            // The status text acts only while logged out; when logged in, a tap does nothing.
            if (Constant.PHONE.isNullOrBlank()) {
                activity!!.startActivity<LoginActivity>()
                activity!!.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            }
        }
        //淘宝联盟
        view.findViewById<TextView>(R.id.tv_fragment_mine_link).setOnClickListener {
            // isLogin picks between Alibc logout and login. The processing dialog is shown first
            // and hidden in both callbacks of either branch, whether the call succeeds or fails.
            if (Constant.PHONE.isNullOrBlank()) {
                activity!!.startActivity<LoginActivity>()
                activity!!.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            } else {
                emptyView.showProcessingDialog()
                val alibcLogin = AlibcLogin.getInstance()
                if (isLogin) {
                    alibcLogin.logout(object : AlibcLoginCallback {
                        override fun onSuccess(code: Int) {
                            emptyView.hideProcessingDialog()
                            activity!!.toast("退出登录成功")
                            isLogin = false
                            // Puts back the authorize label, clears the nick and resets the avatar
                            // to ic_male.
                            view.findViewById<TextView>(R.id.tv_fragment_mine_link).text = getString(R.string.tb_author)
                            view.findViewById<TextView>(R.id.tv_fragment_mine_author).text = null
                            view.findViewById<ImageView>(R.id.iv_fragment_mine_avatar).setImageResource(R.drawable.ic_male)
                        }

                        override fun onFailure(code: Int, msg: String) {
                            emptyView.hideProcessingDialog()
                            activity!!.toast("退出登录失败 ")
                        }
                    })
                } else {
                    alibcLogin.showLogin(object : AlibcLoginCallback {
                        override fun onSuccess(code: Int) {
                            emptyView.hideProcessingDialog()
                            activity!!.toast("登录成功 ")
                            isLogin = true
                            view.findViewById<TextView>(R.id.tv_fragment_mine_link).text = getString(R.string.cancel_author)
                            // The session nick and avatar come from the SDK session after a
                            // successful login. This avatar is disk-cached, unlike the account
                            // avatar in setDtatForView.
                            view.findViewById<TextView>(R.id.tv_fragment_mine_author).text = "已授权:" + AlibcLogin.getInstance().session.nick
                            Glide
                                    .with(this@MineFragment)
                                    .load(AlibcLogin.getInstance().session.avatarUrl)
                                    .dontAnimate()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .transform(GlideCircleTransform(activity!!))
                                    .into(view.findViewById<ImageView>(R.id.iv_fragment_mine_avatar))
                        }

                        override fun onFailure(code: Int, msg: String) {
                            emptyView.hideProcessingDialog()
                            activity!!.toast("登录失败 ")
                        }
                    })
                }
            }
        }
        //头像
        view.findViewById<ImageView>(R.id.iv_fragment_mine_avatar).setOnClickListener {
            // When logged in, tapping the avatar opens the logout confirmation instead of
            // navigating.
            if (Constant.PHONE.isNullOrBlank()) {
                activity!!.startActivity<LoginActivity>()
                activity!!.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            } else {
                logoutDialog.show()
            }
        }
        //退出dialog 取消
        logoutDialog.findViewById<Button>(R.id.btn_dialog_logout_close).setOnClickListener {
            logoutDialog.dismiss()
        }
        //退出dialog 退出
        logoutDialog.findViewById<Button>(R.id.btn_dialog_logout_exit).setOnClickListener {
            // Logs out of the app account only: the Constant fields and userData are cleared,
            // while the Alibc session and isLogin stay as they are. AGENTID is set to an empty
            // string; the other fields are set to null.
            Constant.PHONE = null
            Constant.ID = null
            Constant.AGENTID = ""
            Constant.PID = null
            Constant.ADZONEID = null
            userData = null
            Glide
                    .with(this@MineFragment)
                    .load(R.drawable.ic_male)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(GlideCircleTransform(activity!!))
                    .into(view.findViewById<ImageView>(R.id.iv_fragment_mine_avatar))
            // Every "user_*" preference is overwritten with an empty string, including user_pass
            // and user_agentid, which this class otherwise never writes.
            PreferencesUtil.saveData(activity!!, "user_id", "")
            PreferencesUtil.saveData(activity!!, "user_phone", "")
            PreferencesUtil.saveData(activity!!, "user_pass", "")
            PreferencesUtil.saveData(activity!!, "user_name", "")
            PreferencesUtil.saveData(activity!!, "user_agentid", "")
            PreferencesUtil.saveData(activity!!, "user_pid", "")
            PreferencesUtil.saveData(activity!!, "user_adzoneid", "")
            // Puts back the login/register status text and hides the welcome line before returning
            // to the login form.
            view.findViewById<TextView>(R.id.tv_statu).text = getString(R.string.login) + "/" + getString(R.string.register)
            view.findViewById<TextView>(R.id.tv_fragment_mine_welcome).visibility = View.GONE
            logoutDialog.dismiss()
            view.findViewById<View>(R.id.mine_login).visibility = View.VISIBLE
            view.findViewById<ScrollView>(R.id.sl_show).visibility = View.GONE
        }
    }

    /**
     * Request code used for the invite code screen and matched in onActivityResult.
     */
    var TO_BIND_CODE = 223
    /**
     * Stores the returned invite code only when userData exists, the request code matches and the
     * result is RESULT_OK. Every result, matched or not, is also forwarded to CallbackContext.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (userData != null && requestCode == TO_BIND_CODE && resultCode == Activity.RESULT_OK/*RESULT_OK 为 -1*/) {
            // A RESULT_OK result must carry an intent; the !! throws when data is null.
            userData!!.invite_code = data!!.getStringExtra("invite_code")
        }
        CallbackContext.onActivityResult(requestCode, resultCode, data)
    }
}
