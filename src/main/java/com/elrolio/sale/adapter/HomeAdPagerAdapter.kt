/*
 * Shows home-page banner ads in a ViewPager, one inflated page per Banner in list, with each image
 * loaded by Glide from the banner's thumb. Tapping a page opens TopActivity carrying the whole
 * banner when its type is exactly "LIST", otherwise WebActivity with the banner's gotoX as the
 * url. getTopicId separately pulls the topicid query value out of a url string.
 */
package com.elrolio.sale.adapter

import android.content.Context
import android.content.Intent
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.elrolio.sale.R
import com.elrolio.sale.TopActivity
import com.elrolio.sale.WebActivity
import com.elrolio.sale.bean.Banner

import java.io.Serializable

/**
 * Describe: 首页广告pagerAdapter
 */
class HomeAdPagerAdapter(var context: Context, var list: List<Banner>) : PagerAdapter() {

    override fun isViewFromObject(view: View?, `object`: Any?): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        return list.size
    }

    /**
     * POSITION_NONE makes the pager treat every page as changed, so notifyDataSetChanged rebuilds
     * all visible pages from the current list.
     */
    override fun getItemPosition(`object`: Any?): Int {
        return POSITION_NONE
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun instantiateItem(container: ViewGroup?, position: Int): Any {
        val view = LayoutInflater.from(container?.context).inflate(R.layout.item_home_ad, null)
        val ivAD = view.findViewById(R.id.iv_item_home_head_ad) as ImageView
        container?.addView(view, 0)
        val url = list.get(position).thumb
        Glide.with(context).load(url)
                .placeholder(R.drawable.placeholder).error(R.drawable.placeholder).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(ivAD)

        // Each page's listener captures its own position and reads that banner when tapped; the
        // "LIST" match is case-sensitive.
        ivAD.setOnClickListener {
            val intent = if (list.get(position).type.equals("LIST", ignoreCase = false)) {
                val topIntent = Intent(context, TopActivity::class.java)
                topIntent.putExtra("banner", list.get(position) as Serializable)
                topIntent.putExtra("type", "AD")
                topIntent
            } else {
                val webIntent = Intent(context, WebActivity::class.java)
                webIntent.putExtra("url", list.get(position).gotoX)
                webIntent
            }
            context.startActivity(intent)
        }
        return view
    }

    /**
     * Scans from the first "topicid" to the next '&' or the end. For example, "a?topicid=12&b=3"
     * gives keyIndex 2 and endIndex 12, so the result is "12". It returns null when "topicid=" is
     * absent.
     */
    fun getTopicId(url: String?): String? = if (url!!.contains("topicid=")) {
        val keyIndex = url.indexOf("topicid", 0, false)
        var endIndex = keyIndex
        if (keyIndex == -1) {
            null
        } else {
            for (char in url.substring(keyIndex)) {
                if (char == '&') break
                endIndex++
            }
            url.substring(keyIndex + "topicid=".length, endIndex)
        }
    } else null
}
