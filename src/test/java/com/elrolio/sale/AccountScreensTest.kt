/*
 * Robolectric tests for the account screens. Each test builds an activity with open, passing
 * String extras, then drives it with clicks and checks views, toasts, the clipboard and started
 * intents. register creates users through the HTTP API, so the team page loads from server
 * replies. Shop.waitFor is used wherever a view fills in after loading. gallery catches the bytes
 * written to one media-store image, so saving a picture can be checked.
 */
package com.elrolio.sale

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.ClipboardManager
import android.content.ContentUris
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.TransitionDrawable
import android.os.Looper
import android.provider.MediaStore
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.request.target.SquaringDrawable
import com.elrolio.sale.util.PreferencesUtil
import com.elrolio.sale.views.ParamsMap
import com.heaven7.adapter.QuickRecycleViewAdapter
import com.heaven7.core.util.MD5Util
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import java.time.Duration

class AccountScreensTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * setup takes the activity through create, start, resume and visible, so its views are ready
     * on return. Each pair becomes a String extra of the intent.
     */
    private fun <T : Activity> open(c: Class<T>, vararg extras: Pair<String, String>) =
            Robolectric.buildActivity(c, Intent(app, c).apply { extras.forEach { putExtra(it.first, it.second) } }).setup().get()

    /**
     * Media-store image row 1. The share and about saves are expected to write to this URI, which
     * gallery hooks.
     */
    private val image = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)

    /** The device's gallery: where the first image inserted into the media store is written. */
    private fun gallery() = ByteArrayOutputStream().also { shadowOf(app.contentResolver).registerOutputStream(image, it) }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** Registers a user on the stand-in under [invite] and returns the new uid. */
    private fun register(invite: String): String {
        fun call(q: String) = URL("http://app.example/api/$q").readText()
        // The phone is 147 plus the last eight digits of nanoTime, so each registration uses a new
        // eleven-digit number.
        val phone = "147" + System.nanoTime().toString().takeLast(8)
        // The code is pulled from the JSON text by regex. The !! fails the test if the reply has
        // no numeric code.
        val code = Regex("\"code\":\"(\\d+)\"").find(call("getphonecode?phone=$phone"))!!.groupValues[1]
        // ParamsMap keeps its keys sorted, so the text is account, invite_code, password and
        // verify_code joined by &. sign is computed over exactly the string sent in the query.
        val p = ParamsMap().apply { put("account", phone); put("password", "x"); put("verify_code", code); put("invite_code", invite) }
        return Regex("\"uid\":\"(\\d+)\"").find(call("userregist?$p&sign=${MD5Util.encode(p.toString())}"))!!.groupValues[1]
    }

    /** Members (userlist type parent) page by page as the list is scrolled to its end; empty state; share button. */
    @Test
    fun myTeam() {
        val leader = register("")
        // Eleven members join with A plus the leader's uid. The first page holds 10 rows, so the
        // eleventh can only come from loading more.
        val members = (1..11).map { register("A$leader") }
        // The screen is opened as the leader by saving its uid under user_id before open.
        PreferencesUtil.saveData(app, "user_id", leader)
        val a = open(MyTeamActivity::class.java, "team_num" to "11")
        assertEquals("11", a.findViewById<TextView>(R.id.tv_team_num).text.toString())
        val rv = a.findViewById<RecyclerView>(R.id.rv_team)
        val adapter = rv.adapter as QuickRecycleViewAdapter<*>
        Shop.waitFor { adapter.itemCount > 0 }
        // footerSize is subtracted because the adapter's count includes its footer rows.
        assertEquals(10, adapter.itemCount - adapter.footerSize)
        rv.smoothScrollToPosition(9)
        // Idling the main looper for two seconds lets the smooth scroll finish and reach the end,
        // which leads to the second page request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        Shop.waitFor { adapter.itemCount - adapter.footerSize == 11 }
        a.findViewById<View>(R.id.btn_share).performClick()
        assertEquals(ShareActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // A member that nobody registered under sees the empty view, while the refresh layout is
        // hidden.
        PreferencesUtil.saveData(app, "user_id", members[0])
        val empty = open(MyTeamActivity::class.java, "team_num" to "0")
        Shop.waitFor { empty.findViewById<View>(R.id.ll_team_null).visibility == View.VISIBLE }
        assertEquals(View.GONE, empty.findViewById<View>(R.id.swiperefreshlayout_team).visibility)
    }

    /** Four posters with the invite code and QR image, dots, copy, save with permission, four share targets, notes. */
    @Test
    fun share() {
        val a = open(ShareActivity::class.java)
        val vp = a.findViewById<ViewPager>(R.id.vp_share)
        assertEquals(4, vp.childCount)
        val poster = vp.getChildAt(0)
        // The code text is dashes here, and the copy button puts the same dashes on the clipboard.
        assertEquals("邀请码：------", poster.findViewById<TextView>(R.id.tv_share_code).text.toString())
        val qr = poster.findViewById<ImageView>(R.id.iv_share_qrcode)
        // The QR code counts as loaded once Glide's SquaringDrawable is set, either directly or as
        // the end layer of a crossfade.
        Shop.waitFor { qr.drawable.let { it is SquaringDrawable || (it as? TransitionDrawable)?.getDrawable(1) is SquaringDrawable } }
        val dots = a.findViewById<LinearLayout>(R.id.ll_share_dot)
        // Selecting page 2 gives only the third dot the primary oval.
        vp.currentItem = 2
        assertEquals(listOf(R.drawable.shape_oval_c1, R.drawable.shape_oval_c1, R.drawable.shape_oval_primary, R.drawable.shape_oval_c1),
                (0..3).map { shadowOf(dots.getChildAt(it).background).createdFromResId })

        a.findViewById<View>(R.id.btn_copy).performClick()
        assertEquals("------", (a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip.getItemAt(0).text)
        assertEquals("复制成功！", toast())

        // Save first asks for both storage permissions. The grant, the gallery hook and a result
        // of two zeros (PERMISSION_GRANTED) must all come before the image is written.
        a.findViewById<View>(R.id.btn_save).performClick()
        val asked = shadowOf(a).lastRequestedPermission
        assertEquals(listOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        val gallery = gallery()
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(0, 0))
        // The success toast ends with the URI the image was inserted at.
        assertEquals("已保存至您的系统相册:$image", toast())
        assertTrue(gallery.size() > 0)

        for (id in listOf(R.id.tv_wx, R.id.tv_pyq, R.id.tv_qq, R.id.tv_qyp)) {
            // Toasts are reset for each target, so showedToast only sees the toasts from this
            // click.
            ShadowToast.reset()
            a.findViewById<View>(id).performClick()
            assertTrue(ShadowToast.showedToast("正在跳转"))
            assertEquals("分享失败", toast())
        }

        a.findViewById<View>(R.id.iv_next_share).performClick()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(AboutActivity::class.java.name, next.component!!.className)
        assertEquals("推广说明", next.getStringExtra("title"))
    }

    /** The title extra picks the section; a long-press on the contact section saves it as an image. */
    @Test
    fun about() {
        // Each title must show exactly its own section and hide the other two. The boolean lists
        // are compared in order.
        val sections = listOf(R.id.sv_about, R.id.sv_share_description, R.id.ll_about_kf)
        for ((title, shown) in listOf("关于我们" to R.id.sv_about, "推广说明" to R.id.sv_share_description, "联系客服" to R.id.ll_about_kf)) {
            val a = open(AboutActivity::class.java, "title" to title)
            assertEquals(title, a.findViewById<TextView>(R.id.tv_title_about).text.toString())
            assertEquals(sections.map { it == shown }, sections.map { a.findViewById<View>(it).visibility == View.VISIBLE })
            if (shown == R.id.ll_about_kf) {
                val gallery = gallery()
                // A long-press opens a confirm dialog whose positive button saves. The toast is
                // awaited because the save completes later.
                a.findViewById<View>(shown).performLongClick()
                (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
                Shop.waitFor { toast() == "图片保存图库成功" }
                assertTrue(gallery.size() > 0)
            }
        }
    }

    /** The cache size and version show; clearing empties the cache. */
    @Test
    fun settings() {
        // 2048 bytes divided once by 1024 formats as 2.00KB.
        val file = File(app.cacheDir, "c.bin").apply { writeBytes(ByteArray(2048)) }
        val a = open(SettingActivity::class.java)
        val size = a.findViewById<TextView>(R.id.tv_setting_cache)
        Shop.waitFor { size.text.isNotEmpty() }
        assertEquals("2.00KB", size.text.toString())
        assertEquals("Build Version 1.0", a.findViewById<TextView>(R.id.tv_setting_version).text.toString())
        a.findViewById<View>(R.id.layout_setting_clean).performClick()
        Shop.waitFor { toast() == app.getString(R.string.clean_success) }
        // After cleaning, the size text is empty rather than 0.00B, and the file is deleted.
        assertEquals("", size.text.toString())
        assertTrue(!file.exists())
    }

    /** The team leader page shows; back closes it. */
    @Test
    fun teamLeader() {
        val a = open(TeamLeaderActivity::class.java)
        val back = a.findViewById<View>(R.id.iv_back)
        // The back arrow must be visible, and clicking it finishes the activity.
        assertTrue(back.isShown)
        back.performClick()
        assertTrue(a.isFinishing)
    }
}
