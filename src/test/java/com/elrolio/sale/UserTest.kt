/*
 * Tests sign-in, registration, password reset, request signing, the presenters and PreferencesUtil
 * against the shop server. The top-level helpers are shared with other tests: callShop waits on
 * the main looper for an HttpRequests reply, freshPhone and freshUser make new accounts so tests
 * do not share passwords, and signInForm fills the login form and collects what RxBus broadcasts.
 * resetSignIn clears the Constant fields that a sign-in fills, and UserTest runs it after each
 * test.
 */
package com.elrolio.sale

import android.view.View
import com.elrolio.sale.base.BaseEvent
import com.elrolio.sale.bean.*
import com.elrolio.sale.contract.IncomeContract
import com.elrolio.sale.contract.LoginContract
import com.elrolio.sale.module.Constant
import com.elrolio.sale.module.HttpRequests
import com.elrolio.sale.module.RxBus
import com.elrolio.sale.module.TaoService
import com.elrolio.sale.presenter.IncomePresenter
import com.elrolio.sale.presenter.LoginPresenter
import com.elrolio.sale.util.PreferencesUtil
import com.elrolio.sale.views.EmptyView
import com.elrolio.sale.views.ParamsMap
import com.heaven7.core.util.MD5Util
import kotlinx.android.synthetic.main.activity_forget_pwd.*
import kotlinx.android.synthetic.main.activity_login.view.*
import kotlinx.android.synthetic.main.activity_register.*
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import rx.Subscriber
import java.net.ServerSocket
import java.util.concurrent.TimeUnit

/** Runs one HttpRequests call to the shop stand-in and returns its reply. */
fun <T> callShop(call: (Subscriber<T>) -> Unit): T {
    // Only onNext sets r, so a call that errors never yields a reply here.
    var r: T? = null
    call(object : Subscriber<T>() {
        override fun onNext(t: T) { r = t }
        override fun onCompleted() {}
        override fun onError(e: Throwable) = throw e
    })
    Shop.waitFor { r != null }
    return r!!
}

/**
 * Builds "15" plus nine digits from the clock, so each call gives a different number: a remainder
 * of 12345 gives "15000012345".
 */
fun freshPhone() = "15" + (System.nanoTime() % 1000000000).toString().padStart(9, '0')

/** Registers a new user (password 123456) through HttpRequests. */
fun freshUser(): User {
    val phone = freshPhone()
    // The verification code is the last six characters of the reply's message.
    val code = callShop<CodeResult> { HttpRequests.getCode(it, phone) }.msg!!.takeLast(6)
    return callShop<Result> { HttpRequests.register(it, phone, "123456", code, "") }.data!!
}

fun resetSignIn() {
    Constant.PHONE = null; Constant.ID = null; Constant.PID = null; Constant.ADZONEID = null; Constant.AGENTID = null
}

fun storedPref(key: String) = PreferencesUtil.getData(RuntimeEnvironment.getApplication(), key, "")

/** Sends the sign-in form in [v] as a user fills it: each empty field is refused in turn, then [phone] goes with 123456. Returns what other screens are told. */
fun signInForm(v: View, phone: String): List<BaseEvent> {
    val events = ArrayList<BaseEvent>()
    // Subscribed before the first click so no event from the sign-in is missed, and dropped once
    // the first one arrives.
    val s = RxBus.toObserverable().subscribe { events += it }
    val empty = v.context.getString(R.string.no_empty)
    // The first click has both fields empty and the second has only the password empty; each is
    // refused with the no_empty error on the first empty field.
    v.btn_login.performClick()
    assertEquals(empty, v.et_login_account.error)
    v.et_login_account.setText(phone)
    v.btn_login.performClick()
    assertEquals(empty, v.et_login_pwd.error)
    v.et_login_pwd.setText("123456")
    v.btn_login.performClick()
    Shop.waitFor { events.isNotEmpty() }
    s.unsubscribe()
    return events
}

class UserTest : AppTest() {
    @After
    fun reset() = resetSignIn()

    /** LoginActivity rejects empty fields, signs in (userlogin, searchvcard), stores the user, tells other screens and closes. */
    @Test
    fun login() {
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(Constant.TAG_LOGIN_SUCCESS, signInForm(a.window.decorView, "13800000002")[0].msgWhat)
        assertEquals("13800000002", Constant.PHONE)
        assertEquals("10002", storedPref("user_id"))
        assertEquals("13800000002", storedPref("user_phone"))
        // Reads as empty, so no password is kept in preferences.
        assertEquals("", storedPref("user_pass"))
        assertTrue(a.isFinishing)
    }

    /** Register rejects empty fields and unticked terms, gets a code with a 60 s countdown, then userregist and searchvcard. */
    @Test
    fun register() {
        val a = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        a.btn_register.performClick()
        assertEquals(a.getString(R.string.no_empty), a.et_register_phone.error)
        val phone = freshPhone()
        a.et_register_phone.setText(phone)
        a.tv_register_get_code.performClick()
        Shop.waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("验证码：") == true }
        assertTrue(a.tv_register_get_code.text.endsWith("秒后重试"))
        assertFalse(a.tv_register_get_code.isClickable)
        // 61 s is past the 60 s countdown, so the button text returns to its start.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        assertEquals(a.getString(R.string.get_verify_code), a.tv_register_get_code.text.toString())
        a.et_register_code.setText(ShadowToast.getTextOfLatestToast().takeLast(6))
        a.et_register_pwd.setText("123456")
        a.btn_register.performClick()
        assertEquals("请同意服务条款！", ShadowToast.getTextOfLatestToast())
        // Clicking this layout ticks the terms, after which register goes through.
        a.linearLayout2.performClick()
        a.btn_register.performClick()
        Shop.waitFor { a.isFinishing }
        assertEquals(phone, Constant.PHONE)
        assertEquals(phone, storedPref("user_phone"))
        assertEquals("", storedPref("user_pass"))
    }

    /** Forgot password gets a code, rejects a mismatched repeat, then forgetpasswd sets the new password. */
    @Test
    fun forgotPassword() {
        // A newly registered user, so changing the password does not affect the fixed accounts
        // other tests sign in with.
        val phone = freshUser().mobile
        val a = Robolectric.buildActivity(ForgetPwdActivity::class.java).setup().get()
        a.tv_forget_pwd_get_code.performClick()
        assertEquals(a.getString(R.string.no_empty), a.et_forget_pwd_phone.error)
        a.et_forget_pwd_phone.setText(phone)
        a.tv_forget_pwd_get_code.performClick()
        Shop.waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("验证码：") == true }
        a.et_forget_pwd_code.setText(ShadowToast.getTextOfLatestToast().takeLast(6))
        a.et_forget_pwd_pwd.setText("654321")
        a.et_forget_pwd_align.setText("654322")
        a.btn_forget_pwd.performClick()
        assertEquals(a.getString(R.string.align_not), a.et_forget_pwd_align.error)
        a.et_forget_pwd_align.setText("654321")
        a.btn_forget_pwd.performClick()
        Shop.waitFor { a.isFinishing }
        // Signing in with the new password shows that the change reached the server.
        assertFalse(callShop<Result> { HttpRequests.login(it, phone, "654321") }.error)
    }

    /** The sign is the MD5 of the fields in key order (ParamsMap); the server takes HttpRequests' sign and refuses one that does not match the fields. */
    @Test
    fun signedRequests() {
        // ParamsMap writes its fields sorted by key, so insertion order does not change the signed
        // string.
        val p = ParamsMap().apply { put("time", "1"); put("account", "x"); put("nonce", "2") }
        assertEquals("account=x&nonce=2&time=1", p.toString())
        assertEquals(p.toString(), ParamsMap().apply { put("nonce", "2"); put("account", "x"); put("time", "1") }.toString())
        assertFalse(callShop<Result> { HttpRequests.login(it, "13800000002", "123456") }.error)
        val pwd = MD5Util.encode("123456")
        // p now carries account 13800000003, while the call below sends 13800000002 with the same
        // password, time and nonce; the sign therefore covers the wrong account.
        p.putAll(mapOf("account" to "13800000003", "password" to pwd, "token" to "", "device" to "d"))
        // A Retrofit client built here sends a sign of the test's own choice; its requests also go
        // out through the proxy to the shop server.
        val tao = Retrofit.Builder().baseUrl("http://app.example/api/").addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build().create(TaoService::class.java)
        val r = tao.login("13800000002", pwd, "", "d", "1", "2", MD5Util.encode(p.toString())).toBlocking().first()
        assertTrue(r.error)
        assertEquals("签名错误", r.msg)
    }

    /** The presenters pass the server's reply, or on a failed request an error bean with its message, hiding the processing dialog. */
    @Test
    fun presenters() {
        val log = ArrayList<Any>()
        val v = object : LoginContract.View, IncomeContract.View {
            override fun getEmptyview(): EmptyView = TODO()
            override fun showProcessing() { log += "show" }
            override fun hideProcessing() { log += "hide" }
            override fun login(t: Result) { log += t }
            override fun forgetPwd(t: Result) {}
            override fun register(t: Result) {}
            override fun getAdzoneid(t: AdzoneidInfo) {}
            override fun getCode(t: CodeResult) {}
            override fun getVersion(t: Version) {}
            override fun getMineProfitData(t: Result) {}
            override fun getProfit(t: ProfitInfo) {}
            override fun getTeam(t: TeamInfo) {}
            override fun bindInviteCode(t: CodeResult) { log += t }
        }
        LoginPresenter(v).login("13800000002", "bad")
        Shop.waitFor { log.size == 3 }
        // The login presenter shows processing, hides it, then passes the server's error reply
        // unchanged.
        assertEquals(listOf("show", "hide", Result(true, "账号或密码错误", 400)), log)
        log.clear()
        // Reads HttpRequests' private retrofit field to reach the OkHttp client's connection pool.
        val pool = ((HttpRequests::class.java.getDeclaredField("retrofit").apply { isAccessible = true }
                .get(null) as Retrofit).callFactory() as OkHttpClient).connectionPool()
        // Closes pooled connections so the next requests open new ones and go through the changed
        // proxy port.
        pool.evictAll()
        // The port of a socket that has just been closed, so nothing is listening there and both
        // requests fail.
        System.setProperty("http.proxyPort", ServerSocket(0).use { it.localPort }.toString())
        try {
            LoginPresenter(v).login("13800000002", "123456")
            IncomePresenter(v).bindInviteCode("10002", "A10001")
            Shop.waitFor { log.size == 6 }
        } finally {
            // Restored in finally so later tests reach the shop server again.
            System.setProperty("http.proxyPort", Shop.port.toString())
        }
        // Sorted because the two presenters run at once and their show and hide calls can
        // interleave in either order.
        assertEquals(listOf("hide", "hide", "show", "show"), log.filterIsInstance<String>().sorted())
        assertTrue((log.single { it is Result } as Result).let { it.error && it.msg != null })
        assertTrue((log.single { it is CodeResult } as CodeResult).let { it.error && it.msg != null })
    }

    /** The sign-in screens keep the user with PreferencesUtil: Int, Boolean, String, Float and Long come back as stored or as the default; other types are not stored. */
    @Test
    fun preferences() {
        val c = RuntimeEnvironment.getApplication()
        val values = listOf(7, true, "x", 1.5f, 9L)
        val defaults = listOf(0, false, "", 0f, 0L)
        values.forEachIndexed { i, x -> PreferencesUtil.saveData(c, "k$i", x) }
        assertEquals(values, defaults.mapIndexed { i, d -> PreferencesUtil.getData(c, "k$i", d) })
        assertEquals(defaults, defaults.map { PreferencesUtil.getData(c, "none", it) })
        PreferencesUtil.saveData(c, "d", 2.5)
        // A Double is not one of the handled types, so nothing is written under its key and
        // reading it back gives null.
        assertFalse(c.getSharedPreferences("save_data", 0).contains("d"))
        assertNull(PreferencesUtil.getData(c, "d", 2.5))
    }
}
