/*
 * Shows a swipeable carousel of promotional cards, each with a background image, the invite code
 * and a remotely loaded QR code, and lets the user copy the code, save the visible card to the
 * gallery or share it as an image through ShareSDK platforms. onCreate sets up the layout, and
 * initData wires the pager, its dot indicator and every button listener. Saving and sharing both
 * go through getCurrentBitmap, which draws the current card into a new Bitmap. Saving may first
 * request storage permissions, whose answer arrives in onRequestPermissionsResult. The page
 * transformer scales and fades side cards, and a negative page margin lets them peek in at the
 * edges.
 */
package com.elrolio.sale

import android.annotation.TargetApi
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.tencent.qzone.QZone
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.elrolio.sale.base.BaseActivity
import com.elrolio.sale.util.ScreenUtil

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_share.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class ShareActivity : BaseActivity() {

    /**
     * 图片资源
     */
    val imgPaths = intArrayOf(
        R.drawable.bg_share_0
        , R.drawable.bg_share_1
        , R.drawable.bg_share_2
        , R.drawable.bg_share_3
    )

    /**
     * 邀请码
     */
    val invite_code = "------"

    /**
     * 保存图片权限
     */
    val SAVE_PERMISSION = 23333

    /**
     * 二维码资源
     */
    val qrcode_path = "http://app.shop.example/assets/images/erweima.jpg"

    /**
     * Hides the inherited toolbar, since this layout has its own back button (iv_back), and tints
     * the status bar with the primary color.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_share)
        toolbar.apply {
            visibility = View.GONE
        }
        steepStatusBar(R.color.colorPrimary)
    }

    override fun initData() {
        // ShareSDK has to be initialised here, before shareImage asks it for a platform.
        ShareSDK.initSDK(this)
        // With four cards, a limit of 3 keeps every page attached from any position, so side cards
        // stay alive and can be transformed.
        vp_share.offscreenPageLimit = 3
        vp_share.adapter = myAapter()
        // A negative margin makes neighbouring pages overlap the current one by 110dp, so their
        // edges show on both sides.
        vp_share.pageMargin = -ScreenUtil.dp2px(this, 110f)
        vp_share.setPageTransformer(false, depthPageTransformer())

        (0..(imgPaths.size - 1)).forEach { index ->
            val ivDot = View(this)
            // Each dot is 5dp square with 5dp margins on both sides, giving a 15dp pitch between
            // dots.
            val lpDot = LinearLayout.LayoutParams(ScreenUtil.dp2px(this, 5f), ScreenUtil.dp2px(this, 5f))
            lpDot.leftMargin = ScreenUtil.dp2px(this, 5f)
            lpDot.rightMargin = ScreenUtil.dp2px(this, 5f)
            ivDot.layoutParams = lpDot
            // The pager starts on item 0, so only the first dot starts highlighted.
            if (index == 0) {
                ivDot.setBackgroundResource(R.drawable.shape_oval_primary)
            } else {
                ivDot.setBackgroundResource(R.drawable.shape_oval_c1)
            }
            ll_share_dot.addView(ivDot)

        }

        iv_back.setOnClickListener {
            finishActivity()
        }

        btn_copy.setOnClickListener {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE)
            clipboard?.let {
                if (it is ClipboardManager) {
                    // The clip has no label; only the invite code text is stored.
                    it.setPrimaryClip(ClipData.newPlainText(null, invite_code))
                    if (it.hasPrimaryClip()) {
                        it.primaryClip.getItemAt(0).text
                        toast("复制成功！")
                    }
                }
            }
        }
        btn_save.setOnClickListener {
            // On API 16 to 22 the check reflects manifest grants, so the runtime request matters
            // mainly from API 23; below 16 the image is saved directly.
            if (Build.VERSION.SDK_INT >= 16) {
                if (ActivityCompat.checkSelfPermission(
                        this@ShareActivity,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                    &&
                    ActivityCompat.checkSelfPermission(
                        this@ShareActivity,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    toSaveImg()
                } else {
                    // The answer comes back through onRequestPermissionsResult with
                    // SAVE_PERMISSION as the request code.
                    ActivityCompat.requestPermissions(
                        this@ShareActivity,
                        arrayOf(
                            android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ), SAVE_PERMISSION
                    )
                }
            } else {
                toSaveImg()
            }
        }
        // Each share button passes its ShareSDK platform name: WeChat chat, WeChat Moments, QQ and
        // QZone.
        tv_wx.setOnClickListener {
            toShareImg(Wechat.NAME)
        }
        tv_pyq.setOnClickListener {
            toShareImg(WechatMoments.NAME)
        }
        tv_qq.setOnClickListener {
            toShareImg(QQ.NAME)
        }
        tv_qyp.setOnClickListener {
            toShareImg(QZone.NAME)
        }
        vp_share.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Highlights the dot at the selected position and resets all others; positions
                // without a dot are ignored.
                if (position < ll_share_dot.childCount) {
                    (0..(ll_share_dot.childCount - 1)).forEach { index ->
                        val dot = ll_share_dot.getChildAt(index)
                        if (index == position) {
                            dot.setBackgroundResource(R.drawable.shape_oval_primary)
                        } else {
                            dot.setBackgroundResource(R.drawable.shape_oval_c1)
                        }
                    }
                }
            }
        })

        iv_next_share.setOnClickListener {
            // Opens AboutActivity with a "title" extra and a left-slide transition.
            startActivity<AboutActivity>("title" to "推广说明")
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
        }


    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only this screen's own request code is handled, and the first grant result decides; in
        // the requested order that is READ_EXTERNAL_STORAGE.
        if (requestCode == SAVE_PERMISSION) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                toast("正在保存图片...")
                toSaveImg()
            } else {
                toast("请先开启读写权限")
            }
        }
    }

    /**
     * insertImage stores the bitmap in the media store with an empty title and description and
     * returns a content URI string, or null on failure, which is shown as is. The bitmap was made
     * only for this save, so it is recycled right after.
     */
    fun toSaveImg() {
        val bitmap = getCurrentBitmap()
        if (bitmap == null) {
            toast("请重新尝试")
        } else {
            val url = MediaStore.Images.Media.insertImage(contentResolver, bitmap, "", "")
            toast("已保存至您的系统相册:" + url)
            bitmap.recycle()
        }
    }

    /**
     * The bitmap is not recycled here; shareImage's listener does that once the platform reports
     * an outcome.
     */
    fun toShareImg(platformName: String) {
        val bitmap = getCurrentBitmap()
        if (bitmap == null) {
            toast("请重新尝试")
        } else {
            shareImage(platformName, bitmap)
        }
    }

    /**
     * Takes the pager child at currentItem, then its first child (the card root), and draws it
     * into a bitmap of its laid-out size. RGB_565 uses 2 bytes per pixel with no alpha, so a
     * 600×900 card takes 1,080,000 bytes.
     */
    fun getCurrentBitmap(): Bitmap? {
        val itemView = (vp_share.getChildAt(vp_share.currentItem) as ViewGroup).getChildAt(0)
        val bitmap = Bitmap.createBitmap(itemView.width, itemView.height, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        itemView.draw(canvas)
        return bitmap
    }

    /**
     * Sends an image-only share with no title or text. Each of the three listener outcomes
     * recycles the bitmap, so it is released once the platform is done with it.
     */
    fun shareImage(platformName: String, bitmap: Bitmap) {
        toast("正在跳转")
        var sp = Platform.ShareParams()
        sp.setTitle(null)
        sp.setText(null)
        sp.setImageData(bitmap)
        sp.setShareType(Platform.SHARE_IMAGE)
        var platform = ShareSDK.getPlatform(platformName)
        platform.setPlatformActionListener(object : PlatformActionListener {
            override fun onComplete(platform: Platform, action: Int, hashMap: HashMap<String, Any>) {
                toast("分享成功")
                bitmap.recycle()
            }

            override fun onError(platform: Platform, action: Int, throwable: Throwable) {
                toast("分享失败")
                bitmap.recycle()
            }

            override fun onCancel(platform: Platform, action: Int) {
                toast("取消分享")
                bitmap.recycle()
            }
        })
        platform.share(sp)
    }

    inner class myAapter : PagerAdapter() {
        override fun getCount() = imgPaths.size

        /**
         * instantiateItem returns the page view itself as its key, so an identity check is enough.
         */
        override fun isViewFromObject(view: View, obj: Any) = view === obj

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Inflated with no parent and added to the pager by hand below, which destroyItem
            // later removes.
            val v = LayoutInflater.from(this@ShareActivity).inflate(R.layout.page_share_item, null)
            with(v) {
                findViewById<View>(R.id.cl_group).setBackgroundResource(imgPaths[position])
                (findViewById<View>(R.id.tv_share_code) as TextView).text = "邀请码：" + invite_code
                // The disk cache is turned off, so the QR image is fetched again each time a page
                // is created.
                Glide.with(this@ShareActivity)
                    .load(qrcode_path)
                    .placeholder(R.drawable.placeholder)//加载时显示的图片
                    .error(R.drawable.empty_placeholder)//失败时显示的图片
                    .crossFade(500)//淡入渐变动画
                    .thumbnail(0.1f)//先加载图片的1/10,然后显示全图
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(findViewById<View>(R.id.iv_share_qrcode) as ImageView)
                (container as ViewPager).addView(v)
            }
            return v
        }
    }

    /**
     * ViewPager的transform
     */
    inner class depthPageTransformer : ViewPager.PageTransformer {

        /**
         * The centered page is drawn at full size, and a page one position away at 80%.
         */
        private val MAX_SCALE = 1f
        private val MIN_SCALE = 0.8f

        private val MAX_ALPHA = 1f
        private val MIN_ALPHA = 0.3f

        @TargetApi(11)
        override fun transformPage(view: View?, position: Float) {
            if (view != null) {
                if (Math.abs(position) <= 1) {
                    // Linear between the limits: at position 0.5, 0.8 + 0.5 × 0.2 = 0.9.
                    val scaleFactor = MIN_SCALE + (1 - Math.abs(position)) * (MAX_SCALE - MIN_SCALE)
                    view.scaleX = scaleFactor
                    // The shift is only twice the scale in pixels, between 1.6 and 2px. At exactly
                    // 0, translationX keeps whatever value it last had.
                    if (position > 0) {
                        // 调整平移动画，向右滑动时向左平移（缩小后图像自动居中，需要向左调整位置）
                        view.translationX = -scaleFactor * 2
                    } else if (position < 0) {
                        // 调整平移动画，向左滑动时向右平移
                        view.translationX = scaleFactor * 2
                    }
                    view.scaleY = scaleFactor

                    // Same interpolation for opacity: at position 0.5, 0.3 + 0.5 × 0.7 = 0.65.
                    val alphaFactor = MIN_ALPHA + (1 - Math.abs(position)) * (MAX_ALPHA - MIN_ALPHA)
                    view.alpha = alphaFactor
                } else {
                    // Pages more than one page to either side are pinned at the values reached at
                    // position 1 or -1, so nothing jumps when a page crosses that point.
                    view.scaleX = MIN_SCALE
                    view.scaleY = MIN_SCALE
                    view.alpha = MIN_ALPHA
                }
            }
        }
    }
}
