/*
 * Runs SplashActivity against stored preferences and the shop server. It checks that the stored
 * user is loaded into Constant, that the first run shows a guide and later runs jump to Main on a
 * timer, and that back during the wait stops the jump. A stored agent id refreshes the adzone id,
 * the launcher shortcut is broadcast once, and a newer server version replaces the jump with an
 * update dialog. Small helpers advance the main looper clock, pop started activities and check the
 * landing on Main. Constant's user fields are cleared after each test because they outlive it.
 */
package com.elrolio.sale

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.View
import com.elrolio.sale.module.Constant
import com.elrolio.sale.util.PreferencesUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.security.Permission
import java.time.Duration

class SplashTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Moves the main looper's clock ahead, running every task posted with a delay up to then.
     */
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Takes the next started activity off the queue, so each intent is seen only once; null when
     * none is left.
     */
    private fun next(): Intent? = shadowOf(app).nextStartedActivity

    private fun splash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun main(s: SplashActivity) {
        assertEquals(MainActivity::class.java.name, next()!!.component!!.className)
        assertTrue(s.isFinishing)
    }

    @After
    fun reset() {
        // These are static and would carry one test's signed-in user into the next.
        Constant.PHONE = null; Constant.ID = null; Constant.PID = null; Constant.AGENTID = null; Constant.ADZONEID = null
    }

    /** The stored user comes back; first run: three guide pages, skip on the last goes to Main; later runs: Main after 2 s; a stored agent id refreshes the adzone id; the shortcut is added once. */
    @Test
    fun runs() {
        // The adzone id is stored as "old" so that the later change to "10001" shows a refresh
        // driven by the agent id.
        val user = listOf("user_phone" to "13800000001", "user_id" to "10001", "user_pid" to "mm_1_2_10001", "user_agentid" to "10001", "user_adzoneid" to "old")
        user.forEach { PreferencesUtil.saveData(app, it.first, it.second) }
        val first = splash()
        // Only the first four values are compared; the adzone id is replaced asynchronously and is
        // checked further down.
        assertEquals(user.take(4).map { it.second }, listOf(Constant.PHONE, Constant.ID, Constant.PID, Constant.AGENTID))
        val guide = first.findViewById<ViewPager>(R.id.vp_splash)
        val skip = first.findViewById<View>(R.id.tv_search_jump)
        assertEquals(3, guide.adapter!!.count)
        // Skip is shown only on the last page (index 2), and it hides again on the way back to
        // page 1.
        assertEquals(listOf(false, false, true, false), listOf(0, 1, 2, 1).map { guide.currentItem = it; skip.isShown })
        guide.currentItem = 2
        later(3000)
        // On a first run nothing jumps by itself, even after 3 s.
        assertNull(next())
        skip.performClick()
        Shop.waitFor { shadowOf(app).peekNextStartedActivity() != null }
        main(first)
        // Set by the first run, so the next splash() skips the guide.
        assertEquals(true, PreferencesUtil.getData(app, "firstCreate", false))
        Shop.waitFor { Constant.ADZONEID == "10001" }
        val second = splash()
        // With firstCreate set, the guide pager gets no adapter.
        assertNull(second.findViewById<ViewPager>(R.id.vp_splash).adapter)
        later(1500)
        assertNull(next())
        later(600)
        // Nothing at 1.5 s and Main at 2.1 s puts the timed jump between the two.
        main(second)
        // back during the wait: Main does not open after the splash is gone
        val left = Robolectric.buildActivity(SplashActivity::class.java).setup()
        left.get().onBackPressed()
        left.pause().stop().destroy()
        // This runs past the 2 s delay, so a jump still pending after the activity was destroyed
        // would show up in next().
        later(2100)
        assertNull(next())
        // Counted over all three splash starts in this test, so the shortcut broadcast happens
        // once and is not repeated.
        assertEquals(1, shadowOf(app).broadcastIntents.count { it.action == "com.android.launcher.action.INSTALL_SHORTCUT" })
    }

    /** A newer versionCode from `latest` shows the update dialog instead of the 2 s jump; Cancel goes to Main; OK opens installUrl and exits. */
    @Test
    fun update() {
        PreferencesUtil.saveData(app, "firstCreate", true)
        // A versionCode of 0 makes the server's latest version count as newer.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 0
        fun dialog(): AlertDialog {
            Shop.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
            return ShadowAlertDialog.getLatestAlertDialog()
        }
        val first = splash()
        val cancel = dialog()
        assertEquals("最新版本为1.0,是否更新？\n更新内容:首个版本", shadowOf(cancel).message.toString())
        cancel.onBackPressed()
        assertTrue(cancel.isShowing)
        later(3000)
        assertNull(next())
        cancel.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // Runs the tasks the button click posted with no delay.
        later(0)
        main(first)
        val second = splash()
        val ok = dialog()
        var exit: Int? = null
        // The OK path calls System.exit. The manager records the status and refuses the exit so
        // the JVM keeps running; it is removed in finally either way.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) { exit = status; throw SecurityException() }
        })
        try {
            ok.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            later(0)
        } finally {
            System.setSecurityManager(null)
        }
        val install = next()!!
        assertEquals(Intent.ACTION_VIEW to "http://app.shop.example/app.apk", install.action to install.dataString)
        assertEquals(0, exit)
        assertTrue(second.isFinishing)
    }
}
