/*
 * Lets a user enter an invite code and bind it through IncomePresenter, or shows an already-bound
 * code without a submit action. When the "invite_code" extra is absent or empty, the commit button
 * sends the typed text with the user id stored in preferences. The presenter answers through
 * bindInviteCode, which on success returns the code to the caller as the activity result and
 * closes. The team and profit callbacks of the shared contract do nothing here.
 */
package com.elrolio.sale

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.elrolio.sale.base.BaseActivity
import com.elrolio.sale.bean.CodeResult
import com.elrolio.sale.bean.ProfitInfo
import com.elrolio.sale.bean.TeamInfo
import com.elrolio.sale.contract.IncomeContract
import com.elrolio.sale.presenter.IncomePresenter
import com.elrolio.sale.util.PreferencesUtil
import com.elrolio.sale.views.EmptyView
import kotlinx.android.synthetic.main.activity_bind_invite_code.*
import org.jetbrains.anko.toast

/**
 * 绑定邀请码
 */
class BindInviteCodeActivity : BaseActivity(), IncomeContract.View {

    private val etView by lazy { EmptyView(this) }
    private val incomePresenter by lazy { IncomePresenter(this) }
    /**
     * Holds the code last submitted so bindInviteCode can put it in the result intent. It is
     * separate from the local val of the same name in initData.
     */
    var invite_code: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_bind_invite_code)
        toolbar?.visibility = View.GONE
        steepStatusBar(R.color.colorPrimary)
    }

    override fun initData() {
        iv_back.setOnClickListener { finishActivity() }
        val invite_code = intent.getStringExtra("invite_code")
        if (invite_code.isNullOrEmpty()) {
            // "-1" is the fallback when no user id is stored. In that case a tap passes the empty
            // check but sends nothing.
            val uid = PreferencesUtil.getData(this, "user_id", "-1")
            btn_commit.setOnClickListener {
                this.invite_code = et_invite_code.text.toString()
                if (this.invite_code.isNullOrEmpty()) {
                    toast("请填写邀请码！")
                    return@setOnClickListener
                }
                if (uid is String && uid != "-1") {
                    // The !! holds because the empty check above returns on null.
                    incomePresenter.bindInviteCode(uid, this.invite_code!!)
                }
            }
        } else {
            // In this branch the button gets no click listener, so the prefilled code cannot be
            // resubmitted.
            et_invite_code.setText(invite_code)
            et_invite_code.isSelected = false
            btn_commit.setBackgroundResource(R.drawable.shape_solid_c3_15)
        }
    }

    override fun getEmptyview(): EmptyView {
        return etView
    }

    override fun bindInviteCode(t: CodeResult) {
        // On error only the message is shown, if there is one, and the screen stays open.
        if (t.error) {
            t.msg?.let { toast(it) }
        } else {
            val intent = Intent()
            intent.putExtra("invite_code", invite_code)
            setResult(RESULT_OK, intent)
            finishActivity()
        }
    }

    override fun getTeam(t: TeamInfo) {
    }

    override fun getProfit(t: ProfitInfo) {
    }
}
