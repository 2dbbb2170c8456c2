/*
 * Search screen that shows a fixed set of hot-keyword tags in a flow layout, plus a text field.
 * Tapping a tag or submitting the field opens TopActivity with the chosen word in the "keyword"
 * extra, using the same slide-left transition. The activity registers with AppManager and builds
 * its views in initData, called straight from onCreate.
 */
package com.elrolio.sale

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.util.TypedValue
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import cn.lankton.flowlayout.FlowLayout

import com.elrolio.sale.base.BaseActivity
import com.elrolio.sale.module.AppManager
import com.elrolio.sale.util.ScreenUtil

import org.jetbrains.anko.px2sp
import org.jetbrains.anko.startActivity

/**
 * 搜索
 */

class SearchActivity : BaseActivity() {

    /**
     * Each entry becomes one tappable tag, in this order; the string is both the tag's label and
     * the keyword passed on.
     */
    internal var texts = arrayOf("女装", "连衣裙", "口红", "零食", "化妆品", "男鞋", "单鞋", "牛仔裤", "手表", "女包", "耳机", "T恤", "帽子", "玩具", "手机壳", "数据线", "手机膜", "书")//标签

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppManager.addActivity(this)
        initData()
    }

    /**
     * 初始化数据
     */
    override fun initData() {
        this.toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(this.toolbar)
        // The title is blanked so the toolbar shows no activity label beside the menu.
        this.toolbar.title = ""

        texts.forEach {
            // Each tag is 30dp tall with 5dp side margins; its width wraps the text plus the 10dp
            // side padding set below.
            var lp = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ScreenUtil.dp2px(this, 30F))
            lp.setMargins(ScreenUtil.dp2px(this, 5F), 0, ScreenUtil.dp2px(this, 5F), 0)
            var tv = TextView(this)
            tv.setPadding(ScreenUtil.dp2px(this, 10F), 0, ScreenUtil.dp2px(this, 10F), 0)
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
            tv.text = it
            // This runs after the 16sp call above, so the size converted from 28 px by px2sp is
            // the one kept.
            tv.textSize = px2sp(28)
            tv.gravity = Gravity.CENTER_VERTICAL
            tv.setLines(1)
            tv.setBackgroundResource(R.drawable.shape_corner_gray)
            // Each tag gets its own listener holding that tag's string.
            tv.setOnClickListener(onTextClickListener(it))
            (findViewById(R.id.flowlayout) as FlowLayout).addView(tv, lp)
        }
        val et_search = findViewById(R.id.et_search) as EditText
        // IME_NULL covers the hardware Enter key and IME_ACTION_SEARCH the keyboard search button;
        // the raw field text is sent as is, even when empty.
        et_search.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
                startActivity<TopActivity>("keyword" to v.text.toString())
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            }
            // Returning false leaves the event unconsumed, so the editor's default handling still
            // runs after the launch.
            false
        })
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // Only the cancel item closes the screen; every other item falls through to the base
        // handling.
        if (id == R.id.action_cancel) {
            finishActivity()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * 点击tag事件
     */
    inner class onTextClickListener(val keyword: String) : View.OnClickListener {

        /**
         * Uses the same extra key and animation as the search field, so TopActivity receives tag
         * taps and typed searches the same way.
         */
        override fun onClick(v: View?) {
            startActivity<TopActivity>("keyword" to keyword)
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
        }

    }
}
