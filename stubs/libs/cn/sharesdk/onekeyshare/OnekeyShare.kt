// Stand-in for ShareSDK's OnekeyShare and OnekeyShareTheme: no client app here, so show() reports a failed share.
package cn.sharesdk.onekeyshare

import android.content.Context
import android.widget.Toast

enum class OnekeyShareTheme { CLASSIC }

class OnekeyShare {
    fun setSilent(silent: Boolean) {}
    fun setPlatform(platform: String?) {}
    fun setTheme(theme: OnekeyShareTheme) {}
    fun setDialogMode() {}
    fun disableSSOWhenAuthorize() {}
    fun setTitle(title: String?) {}
    fun setTitleUrl(url: String?) {}
    fun setText(text: String?) {}
    fun setImageUrl(url: String?) {}
    fun setUrl(url: String?) {}
    fun setComment(comment: String?) {}
    fun setSite(site: String?) {}
    fun setSiteUrl(url: String?) {}
    fun setVenueName(name: String?) {}
    fun setVenueDescription(description: String?) {}

    /**
     * Only toasts a failure, and every setter above is ignored, unlike OnekeyShare, which opens a
     * share menu.
     */
    fun show(context: Context) = Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show()
}
