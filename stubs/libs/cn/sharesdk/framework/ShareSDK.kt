// Stand-in for ShareSDK's ShareSDK, Platform and PlatformActionListener: no client app here, so sharing fails.
package cn.sharesdk.framework

import android.content.Context
import android.graphics.Bitmap

object ShareSDK {
    fun initSDK(context: Context) {}
    fun getPlatform(name: String) = Platform(name)
}

class Platform(val name: String) {
    private var listener: PlatformActionListener? = null

    fun setPlatformActionListener(listener: PlatformActionListener?) {
        this.listener = listener
    }

    /**
     * share never shares and always reports onError, unlike ShareSDK, which hands the content to
     * the platform's client app.
     */
    fun share(params: ShareParams) {
        listener?.onError(this, 0, IllegalStateException("no $name client app"))
    }

    class ShareParams {
        fun setTitle(title: String?) {}
        fun setText(text: String?) {}
        fun setImageData(bitmap: Bitmap?) {}
        fun setShareType(type: Int) {}
    }

    companion object {
        const val SHARE_IMAGE = 2
    }
}

interface PlatformActionListener {
    fun onComplete(platform: Platform, action: Int, hashMap: HashMap<String, Any>)
    fun onError(platform: Platform, action: Int, throwable: Throwable)
    fun onCancel(platform: Platform, action: Int)
}
