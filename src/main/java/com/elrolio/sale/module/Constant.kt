/*
 * Holds app-wide settings: the fixed endpoints and page size, plus mutable globals for screen
 * size, push token, device and user identifiers.
 */
package com.elrolio.sale.module

import android.os.Environment
import java.io.File

class Constant {
    companion object {

        const val BASE_HOSTS = "http://app.shop.example/"
        /**
         * The API base is the host followed by the api path segment.
         */
        const val BASE_URL = "${BASE_HOSTS}api/"
        var SCREEN_WIDTH: Int = 0
        var SCREEN_HEIGHT: Int = 0
        var push_token = ""
        /**
         * CrashHandler writes its logs here; the path is built once, when the companion is first
         * loaded.
         */
        val CRASH_PATH = Environment.getExternalStorageDirectory().absolutePath + File.separator + "android/data/com.elrolio.sale/crash/"
        var phone_imei = ""
        var ID: String? = null
        var PHONE: String? = null
        var PID: String? = null
        var AGENTID: String? = null
        var ADZONEID: String? = null
        const val PAGE_SIZE: Int = 20
        var FIRST_CREATE = true
        /**
         * Private setters keep these activity names and tags read-only outside the companion.
         */
        var MAIN_ACTIVITY = "com.elrolio.sale.MainActivity"
            private set
        var SPLASH_ACTIVITY = "com.elrolio.sale.SplashActivity"
            private set
        var SEARCH_ACTIVITY = "com.elrolio.sale.SearchActivity"
            private set
        var TAG_LOGIN_SUCCESS = 101
            private set
        var TAG_PRODUCT_CATEGORY = 102
            private set

    }
}
