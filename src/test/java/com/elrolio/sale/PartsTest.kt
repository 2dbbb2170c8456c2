package com.elrolio.sale

import android.Manifest.permission.READ_PHONE_STATE
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Environment
import android.os.Process
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.style.ForegroundColorSpan
import com.elrolio.sale.module.Constant
import com.elrolio.sale.util.CommonUtil
import com.elrolio.sale.views.MyCustomRing
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowProcess
import java.io.File
import java.io.IOException
import java.security.Permission

class PartsTest : AppTest() {
    /** The app's uncaught-exception handler writes a crash log (file name, version, trace and causes), then ends the process. */
    @Test
    fun crashLog() {
        RuntimeEnvironment.getApplication()
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // The handler ends with System.exit: refused here so the JVM lives on.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException()
        })
        try {
            // interrupted, so the handler's 3 s pause ends at once
            Thread.currentThread().interrupt()
            assertThrows(SecurityException::class.java) {
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), IllegalStateException("t4 boom", IOException("t4 disk")))
            }
        } finally {
            System.setSecurityManager(null)
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        val log = File(Constant.CRASH_PATH).listFiles()!!.single { "t4 boom" in it.readText() }
        val text = log.readText()
        assertTrue(log.name.matches(Regex("crash-\\d{4}(-\\d\\d){5}-\\d+\\.log")))
        assertTrue(text.startsWith("FILENAME = ${log.name}\n"))
        assertTrue("\nversionName=1.0\n" in text)
        assertTrue("IllegalStateException: t4 boom" in text && "IOException: t4 disk" in text)
    }

    /** Placed and updated, the ring draws its inner circle, the arc for its rate and the rate as a percentage. */
    @Test
    fun ring() {
        val ring = MyCustomRing(RuntimeEnvironment.getApplication())
        ring.layout(0, 0, 200, 200)
        val drawn = mutableListOf<String>()
        val canvas = object : Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
            override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: Paint) { drawn += "circle $cx $cy $radius" }
            override fun drawArc(oval: RectF, start: Float, sweep: Float, useCenter: Boolean, paint: Paint) { drawn += "arc $start $sweep" }
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) { drawn += "text $text" }
        }
        ring.update(0.25f)
        ring.draw(canvas)
        ring.update(0.125f)
        ring.draw(canvas)
        assertEquals(listOf("circle 100.0 100.0 100.0", "arc 0.0 90.0", "text 25%", "circle 100.0 100.0 100.0", "arc 0.0 45.0", "text 12.5%"), drawn)
    }

    /** Rules: highlight spans every literal match of the target; the device id follows ANDROID_ID, or the IMEI for the known broken id. */
    @Test
    fun commonUtilRules() {
        val s = CommonUtil.highlight("a.b axb a.b", "a.b", Color.RED)
        val spans = s.getSpans(0, s.length, ForegroundColorSpan::class.java)
        assertEquals(listOf(0 to 3, 8 to 11), spans.map { s.getSpanStart(it) to s.getSpanEnd(it) })
        assertEquals(Color.RED, spans[0].foregroundColor)

        val app = RuntimeEnvironment.getApplication()
        fun id(androidId: String): String {
            Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, androidId)
            return CommonUtil.getDeviceUuid(app)
        }
        assertEquals(36, id("a1b2c3d4e5f60718").length)
        assertEquals(id("a1b2c3d4e5f60718"), id("a1b2c3d4e5f60718"))
        assertNotEquals(id("a1b2c3d4e5f60718"), id("0a1b2c3d4e5f6071"))
        shadowOf(app).grantPermissions(READ_PHONE_STATE)
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setDeviceId("860000000000001")
        assertEquals(id("860000000000001"), id("9774d56d682e549c"))

        // createList: the first part takes the first ceil(10 / 3) items, the rest stay in the second
        val parts = CommonUtil.createList((0..9).toMutableList(), 3)
        assertEquals(listOf((0..3).toList(), (4..9).toList()), parts.map { it.sorted() })
    }
}
