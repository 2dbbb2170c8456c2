/*
 * Shows one of three panels chosen by the "title" intent extra and, for the customer-service
 * panel, lets a long press save a snapshot of it to the device image gallery. initData decides
 * which panel is visible. The long-press listener asks for confirmation, draws the panel into a
 * bitmap off the main thread, inserts it through MediaStore, then reports the outcome on the UI
 * thread. The shared EmptyView shows a processing dialog for the whole save.
 */
package com.elrolio.sale

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.view.View
import com.elrolio.sale.base.BaseActivity
import com.elrolio.sale.views.EmptyView
import kotlinx.android.synthetic.main.activity_about.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.toast
import org.jetbrains.anko.uiThread

/**
 * 关于我们界面
 */
class AboutActivity : BaseActivity() {

    /**
     * Processing dialog helper, built on first use when a save is confirmed.
     */
    internal val etView by lazy { EmptyView(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_about)
        toolbar?.visibility = View.GONE
        steepStatusBar(R.color.colorPrimary)
    }

    override fun initData() {
        val title = intent.getStringExtra("title")
        tv_title_about.text = title
        // "关于我们" shows sv_about and "推广说明" shows sv_share_description. Any other title, including
        // a missing extra, falls through to the customer-service panel ll_about_kf.
        if ("关于我们" == title) {
            sv_about.visibility = View.VISIBLE
            ll_about_kf.visibility = View.GONE
            sv_share_description.visibility = View.GONE
        } else if ("推广说明" == title) {
            sv_share_description.visibility = View.VISIBLE
            sv_about.visibility = View.GONE
            ll_about_kf.visibility = View.GONE
        } else {
            ll_about_kf.visibility = View.VISIBLE
            sv_about.visibility = View.GONE
            sv_share_description.visibility = View.GONE
        }
        iv_back_about.setOnClickListener { finishActivity() }
        // Only ll_about_kf gets the save-on-long-press behaviour.
        ll_about_kf.setOnLongClickListener(onLongClickListener())
    }

    inner class onLongClickListener : View.OnLongClickListener {
        override fun onLongClick(v: View?): Boolean {
            val builder = AlertDialog.Builder(this@AboutActivity)
            builder.setTitle("提示")
            builder.setMessage("保存图片到本地")
            builder.setPositiveButton("确认") { dialog, which ->
                etView.showProcessingDialog()
                doAsync {
                    // The bitmap matches the panel's current laid-out size. RGB_565 stores 2 bytes
                    // per pixel, so a 300x400 panel takes 240,000 bytes.
                    val bmp = Bitmap.createBitmap(ll_about_kf.width, ll_about_kf.height, Bitmap.Config.RGB_565)
                    val c = Canvas(bmp)
                    ll_about_kf.draw(c)
                    if (bmp == null || bmp.byteCount == 0) {
                        etView.hideProcessingDialog()
                        toast("图片保存失败")
                        return@doAsync
                    }
                    val fileName = "qr_code.png"
                    // insertImage returns the content URI string of the new gallery entry, or null
                    // when the insert fails, which the check below treats as failure.
                    val url = MediaStore.Images.Media.insertImage(applicationContext.contentResolver, bmp, fileName, null)
                    // Hiding the dialog and showing the toast touch the UI, so they run back on
                    // the main thread.
                    uiThread {
                        etView.hideProcessingDialog()
                        if (url == null || url.isBlank()) toast("图片保存失败")
                        else toast("图片保存图库成功")
                    }
                }
            }
            builder.setNegativeButton("取消") { dialog, which -> }
            val dialog = builder.create()
            dialog.show()
            // Returning true consumes the long press, so no ordinary click follows it.
            return true
        }
    }
}
