/*
 * Starts the app from its manifest the way the launcher would and follows a new user from Splash
 * to Main's home list, printing each step. It checks what the application sets up at start: itself
 * as NineApplication.application, CrashHandler as the default uncaught-exception handler, and a
 * device id derived from ANDROID_ID. The launcher activity is looked up through the package
 * manager, not named directly. Main is then built from the intent Splash started, and the test
 * waits on the shop server until home has products.
 */
package com.elrolio.sale

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import com.elrolio.sale.module.Constant
import com.elrolio.sale.module.CrashHandler
import com.elrolio.sale.module.NineApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.UUID

/**
 * Run alone it is the README's launcher: `mvn -q test -Dtest=StartTest -Dsurefire.failIfNoSpecifiedTests=false
 * [-Dshop.port=8089]` starts the app from its manifest and prints where it lands and what it loaded.
 */
class StartTest : AppTest() {
    /**
     * FIRST_CREATE is static and would otherwise keep this run's value for the next test.
     */
    @After
    fun fresh() { Constant.FIRST_CREATE = true }

    /** The manifest's application starts the crash handler and the device id; its launcher activity, Splash, leads a new user through the guide to Main. */
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        assertSame(app, NineApplication.application)
        assertSame(CrashHandler, Thread.getDefaultUncaughtExceptionHandler())
        // The expected id is the name-based UUID (an MD5 of the bytes) of the ANDROID_ID string
        // that the expectation takes the test device to have.
        assertEquals(UUID.nameUUIDFromBytes("a1b2c3d4e5f60718".toByteArray()).toString(), Constant.phone_imei)
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() fails if the manifest declares no launcher activity or more than one.
        val name = app.packageManager.queryIntentActivities(launch, 0).single().activityInfo.name
        assertEquals(SplashActivity::class.java.name, name)
        @Suppress("UNCHECKED_CAST")
        val splash = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, launch).setup().get()
        val guide = splash.findViewById<ViewPager>(R.id.vp_splash)
        println("started ${app.javaClass.simpleName}; ${splash.javaClass.simpleName} shows ${guide.adapter!!.count} guide pages")
        // Jumps to the last guide page, the only one where skip is shown.
        guide.currentItem = guide.adapter!!.count - 1
        splash.findViewById<android.view.View>(R.id.tv_search_jump).performClick()
        Shop.waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val next = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val home = main.supportFragmentManager.findFragmentById(R.id.fragment_main_home)!!
        // Lets Main's delayed main-looper work run before the home pager's adapter is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val page = (home.view!!.findViewById<ViewPager>(R.id.viewpager_home).adapter as FragmentPagerAdapter).getItem(0) as HomeChildFragment
        // Products arrive from the shop server on another thread, so the list is polled until it
        // fills.
        Shop.waitFor { page.productList.isNotEmpty() }
        println("landed on ${main.javaClass.simpleName}; home lists ${page.productList.size} products, first: ${page.productList[0].title}")
    }
}
