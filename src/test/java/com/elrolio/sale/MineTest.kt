/*
 * Robolectric tests of the Mine tab and of BindInviteCodeActivity, using Kotlin synthetic view
 * accessors. mine() builds MainActivity, selects the Mine item and returns the activity with the
 * Mine fragment's view. Sign-in state lives in Constant.PHONE and Constant.ID and in the stored
 * preferences user_id, user_phone and user_pass. Tests either reach that state through the form or
 * set it before building the activity. resetSignIn runs after each test so no user carries over.
 */
package com.elrolio.sale

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.elrolio.sale.bean.Result
import com.elrolio.sale.module.Constant
import com.elrolio.sale.util.PreferencesUtil
import kotlinx.android.synthetic.main.activity_bind_invite_code.*
import kotlinx.android.synthetic.main.activity_login.view.*
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_mine.view.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class MineTest : AppTest() {
    @After
    fun reset() = resetSignIn()

    /**
     * The fragment's view is read straight after the selection; this relies on the Mine fragment
     * having a view once setup has run.
     */
    private fun mine(): Pair<MainActivity, View> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.navigation.selectedItemId = R.id.navigation_mine
        return main to main.supportFragmentManager.findFragmentById(R.id.fragment_main_mine).view!!
    }

    /** Signed out, Mine's form rejects empty fields, signs in, stores the user, shows team and incomes and tells other screens; after a sign-out, another user's. */
    @Test
    fun signIn() {
        val v = mine().second
        assertEquals(View.VISIBLE, v.mine_login.visibility)
        // The first message that signInForm returns carries the server Result; its uid identifies
        // the signed-in user.
        assertEquals("10001", (signInForm(v, "13800000001")[0].obj as Result).data!!.uid)
        assertEquals(View.VISIBLE, v.sl_show.visibility)
        // Strips the "人" suffix and parses the team size.
        assertTrue(v.tv_mine_team_num.text.removeSuffix("人").toString().toInt() >= 2)
        assertEquals("17", v.tv_mine_income_day.text.toString())
        // The month total must be at least the day's 17.
        assertTrue(v.tv_mine_income_month.text.toString().toInt() >= 17)
        assertEquals("70", v.tv_mine_income_total.text.toString())
        assertEquals("13800000001", Constant.PHONE)
        assertEquals("10001", storedPref("user_id"))
        assertEquals("13800000001", storedPref("user_phone"))
        // The stored password is kept empty.
        assertEquals("", storedPref("user_pass"))
        v.iv_fragment_mine_avatar.performClick()
        // Tapping the avatar opens the logout dialog, and its exit button signs out.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog_logout_exit).performClick()
        v.et_login_account.setText("13800000002")
        v.btn_login.performClick()
        Shop.waitFor { v.sl_show.visibility == View.VISIBLE }
        assertTrue(v.tv_fragment_mine_welcome.text.endsWith("13800000002"))
        // The second account has no team and a total of 8, so the view was refreshed rather than
        // left from the first user.
        assertEquals("0人" to "8", v.tv_mine_team_num.text.toString() to v.tv_mine_income_total.text.toString())
    }

    /** Signed in, Mine's links open their screens, trade pages and authorisation work and its end keeps the user's links, an invite code comes back, sign-out clears the user. */
    @Test
    fun signedIn() {
        // The signed-in state is set before building so that Mine starts signed in.
        Constant.PHONE = "13800000001"
        Constant.ID = "10001"
        PreferencesUtil.saveData(RuntimeEnvironment.getApplication(), "user_id", "10001")
        val (main, v) = mine()
        // Links are checked only after the incomes have loaded, because some extras, such as
        // total_income, come from those values.
        Shop.waitFor { v.tv_mine_income_total.text.toString() == "70" }
        val sh = shadowOf(main)
        fun open(id: Int): Intent {
            v.findViewById<View>(id).performClick()
            return sh.nextStartedActivity
        }
        // The extra is compared only when a key is given.
        fun check(id: Int, screen: Class<*>, key: String? = null, value: Any? = null) {
            val i = open(id)
            assertEquals(screen.name, i.component!!.className)
            key?.let { assertEquals(value, i.extras!![it]) }
        }
        check(R.id.tv_fragment_mine_team_leader, TeamLeaderActivity::class.java)
        check(R.id.tv_fragment_mine_share, ShareActivity::class.java)
        // profit_num selects the period: 0 for the day and 1 for the month.
        check(R.id.ll_mine_income_day, ProfitActivity::class.java, "profit_num", 0)
        check(R.id.ll_mine_income_month, ProfitActivity::class.java, "profit_num", 1)
        check(R.id.ll_mine_income_total, ProfitActivity::class.java, "total_income", "70")
        check(R.id.tv_fragment_mine_profit, ProfitActivity::class.java, "profit_num", 0)
        check(R.id.tv_fragment_mine_team, MyTeamActivity::class.java, "team_num", v.tv_mine_team_num.text.removeSuffix("人"))
        check(R.id.tv_fragment_mine_setting, SettingActivity::class.java)
        check(R.id.tv_fragment_mine_guide, WebActivity::class.java, "url", "http://app.example/api/guide")
        check(R.id.tv_fragment_mine_about, AboutActivity::class.java, "title", "关于我们")
        check(R.id.tv_fragment_mine_wechat, AboutActivity::class.java, "title", "联系客服")
        for (id in listOf(R.id.tv_fragment_mine_order, R.id.tv_fragment_mine_cart)) {
            ShadowToast.reset()
            v.findViewById<View>(id).performClick()
            // Order and cart both fail inside the e-commerce SDK under Robolectric and show its
            // error toast.
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("电商SDK出错"))
        }
        check(R.id.tv_fragment_mine_invite, BindInviteCodeActivity::class.java, "invite_code", "")
        // Answers the started-for-result launch with a code, which the next launch must pass on.
        sh.receiveResult(sh.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("invite_code", "A10002"))
        check(R.id.tv_fragment_mine_invite, BindInviteCodeActivity::class.java, "invite_code", "A10002")
        v.tv_fragment_mine_link.performClick()
        // Tapping the link authorises: its label switches to the cancel text and the author line
        // names the account.
        assertEquals(main.getString(R.string.cancel_author), v.tv_fragment_mine_link.text.toString())
        assertEquals("已授权:local", v.tv_fragment_mine_author.text.toString())
        v.tv_fragment_mine_link.performClick()
        // Tapping again cancels and clears the author line.
        assertEquals(main.getString(R.string.tb_author), v.tv_fragment_mine_link.text.toString())
        assertEquals("", v.tv_fragment_mine_author.text.toString())
        check(R.id.tv_fragment_mine_profit, ProfitActivity::class.java, "profit_num", 0)
        // After the authorisation round, profit and team still open their screens.
        check(R.id.tv_fragment_mine_team, MyTeamActivity::class.java)
        v.iv_fragment_mine_avatar.performClick()
        val d = ShadowDialog.getLatestDialog()
        assertTrue(d.findViewById<TextView>(R.id.tv_dialog_logout_phone).text.endsWith("13800000001"))
        d.findViewById<View>(R.id.btn_dialog_logout_exit).performClick()
        // Sign-out clears Constant.PHONE and the stored user fields, and shows the login form
        // again.
        assertNull(Constant.PHONE)
        assertEquals("", storedPref("user_id"))
        assertEquals("", storedPref("user_phone"))
        assertEquals(View.VISIBLE, v.mine_login.visibility)
    }

    /** A stored code is shown read-only; else an empty or wrong code is refused and bindcode's code is returned. */
    @Test
    fun bindInviteCode() {
        val app = RuntimeEnvironment.getApplication()
        fun open(code: String?) = Robolectric.buildActivity(BindInviteCodeActivity::class.java,
                Intent(app, BindInviteCodeActivity::class.java).putExtra("invite_code", code)).setup().get()
        val shown = open("A10001")
        assertEquals("A10001", shown.et_invite_code.text.toString())
        // A stored code is read-only, so committing does not finish the screen.
        shown.btn_commit.performClick()
        assertFalse(shown.isFinishing)
        // The inviter's code is "A" followed by a user's uid.
        val inviter = "A" + freshUser().uid
        PreferencesUtil.saveData(app, "user_id", freshUser().uid)
        val a = open(null)
        a.btn_commit.performClick()
        // An empty field is refused with a toast.
        assertEquals("请填写邀请码！", ShadowToast.getTextOfLatestToast())
        a.et_invite_code.setText("Z1")
        a.btn_commit.performClick()
        // An unknown code is refused after the server check.
        Shop.waitFor { ShadowToast.getTextOfLatestToast() == "邀请码无效" }
        a.et_invite_code.setText(inviter)
        a.btn_commit.performClick()
        Shop.waitFor { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        // A valid code finishes with RESULT_OK and returns the code in the invite_code extra.
        assertEquals(inviter, shadowOf(a).resultIntent.getStringExtra("invite_code"))
    }
}
