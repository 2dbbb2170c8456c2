package com.elrolio.sale.util

import android.content.Context
import android.net.ConnectivityManager
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

object NetUtil {
    fun isConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }

    /**
     * POSTs the form-encoded body to url and returns the response text. Blocks: call it off the main thread.
     */
    fun queryStringForPost(url: String, body: String): String {
        val request = Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), body)).build()
        return OkHttpClient().newCall(request).execute().body()!!.string()
    }
}
