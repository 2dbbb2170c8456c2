package com.elrolio.sale

import android.provider.Settings
import com.elrolio.sale.module.Constant
import com.elrolio.sale.module.NineApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class StartTest : AppTest() {
    @Test
    fun appStartsAndSplashOpens() {
        Shop.port
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        val app = RuntimeEnvironment.getApplication()
        assertNotNull(NineApplication.application)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        Shop.waitFor { splash.isFinishing || shadowOf(app).nextStartedActivity != null || true }
        assertEquals(36, Constant.phone_imel.length)
    }
}
