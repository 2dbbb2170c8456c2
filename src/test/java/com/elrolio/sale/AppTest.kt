package com.elrolio.sale

import android.provider.Settings
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

/**
 * Base of the app's tests. The manifest's application starts lazily, after the host's part is done:
 * the ANDROID_ID every real device has, and the proxy setting that leads to the shop stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
abstract class AppTest {
    @Before
    fun host() {
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        Shop.port
    }
}
