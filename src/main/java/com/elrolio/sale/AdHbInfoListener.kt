/*
 * Handles the home-page ad response for a HomeFragment. When the response has no error flag and a
 * non-empty list, the first banner's thumbnail decides whether the check-in image is shown and
 * loaded or hidden. Tapping the image opens that banner's link, and the fragment's shake animation
 * starts. Failures are only logged.
 */
package com.elrolio.sale

import android.text.TextUtils
import android.util.Log
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.elrolio.sale.bean.AdHbInfo
import com.elrolio.sale.bean.Banner
import com.elrolio.sale.module.SubscriberOnNextListener

import kotlinx.android.synthetic.main.fragment_home.*
import org.jetbrains.anko.support.v4.startActivity

class AdHbInfoListener(private val fragment: HomeFragment) : SubscriberOnNextListener<AdHbInfo> {
    override fun onStart() {
    }

    override fun Next(t: AdHbInfo) {
        // Only the first banner is used. An error flag, or a null or empty list, leaves the image,
        // its click and the animation untouched.
        if (!t.error) {
            val list = t.data
            if (list != null && list.isNotEmpty()) {
                var banner: Banner? = list[0]
                if (TextUtils.isEmpty(banner?.thumb)) {
                    fragment.iv_home_checkin.visibility = View.GONE
                } else {
                    fragment.iv_home_checkin.visibility = View.VISIBLE
                    Glide.with(fragment.activity)
                            .load(banner?.thumb)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(fragment.iv_home_checkin)
                }
                // The click handler is set even when the image is hidden. It passes the banner's
                // gotoX to WebActivity under the key "url" and then plays the left push
                // transition.
                fragment.iv_home_checkin.setOnClickListener {
                    fragment.startActivity<WebActivity>("url" to banner?.gotoX)
                    fragment.activity!!.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                }
                fragment.startAnim()
            }
        }
    }

    override fun onError(e: Throwable) {
        Log.d("", "getAdHbInfo获取失败")
    }


}
