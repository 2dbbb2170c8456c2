/*
 * Launch screen: it loads the saved user fields into Constant, adds a home-screen shortcut once,
 * and asks LoginPresenter for the latest version and, if an agent id is saved, the adzone id.
 * While "firstCreate" is not yet saved as true, it shows a three-image pager whose last page
 * reveals a skip button; otherwise it jumps to MainActivity after 2000 ms. The presenter answers
 * through the LoginContract.View callbacks below. A newer version cancels the timed jump and shows
 * an update dialog. The skip button, the dialog buttons and a version reply without data save
 * "firstCreate" as true.
 */
package com.elrolio.sale

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.elrolio.sale.adapter.VpImageAapter
import com.elrolio.sale.base.BaseActivity
import com.elrolio.sale.bean.AdzoneidInfo
import com.elrolio.sale.bean.CodeResult
import com.elrolio.sale.bean.Result
import com.elrolio.sale.bean.Version
import com.elrolio.sale.contract.LoginContract
import com.elrolio.sale.module.AppManager
import com.elrolio.sale.module.Constant
import com.elrolio.sale.presenter.LoginPresenter
import com.elrolio.sale.util.CommonUtil
import com.elrolio.sale.util.PreferencesUtil
import com.elrolio.sale.views.EmptyView
import org.jetbrains.anko.AlertDialogBuilder
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

class SplashActivity : BaseActivity(), LoginContract.View {

    private var position: Int = 0

    /**
     * Created in initData; it holds the timed jump so that getVersion and onDestroy can cancel it
     * with removeCallbacksAndMessages(null).
     */
    private var handler: Handler? = null

    /**
     * 空布局页面状态
     */
    private val etView by lazy { EmptyView(this) }

    private val loginPresenter by lazy { LoginPresenter(this) }

    override fun getEmptyview(): EmptyView = etView

    /**
     * Read once on first use and then cached, so saving "firstCreate" later in this activity does
     * not change it; false, the given default when never saved, selects the pager.
     */
    private val isFirstCreate by lazy {
        PreferencesUtil.getData(this, "firstCreate", false) as Boolean
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The translucent status and navigation flags exist only from API 19, hence the version
        // check.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
        // Registered with AppManager, whose AppExit the update dialog's OK button calls.
        AppManager.addActivity(this)
        initData()
    }

    override fun initData() {
        handler = Handler()
        // Each saved user field falls back to the empty string given as the default.
        Constant.PHONE = PreferencesUtil.getData(this, "user_phone", "") as String
        Constant.ID = PreferencesUtil.getData(this, "user_id", "") as String
        Constant.PID = PreferencesUtil.getData(this, "user_pid", "") as String
        Constant.AGENTID = PreferencesUtil.getData(this, "user_agentid", "") as String
        Constant.ADZONEID = PreferencesUtil.getData(this, "user_adzoneid", "") as String

        val isCreateShortcut = PreferencesUtil.getData(this, "createShortCut", false) as Boolean
        // A shortcut is added only when neither the saved flag nor hasShortcut reports one;
        // storing the flag afterwards makes later launches skip this block.
        if (!isFinishing && !isCreateShortcut && !CommonUtil.hasShortcut(this)) {
            CommonUtil.addSelfShortcut(this, SplashActivity::class.java)
            PreferencesUtil.saveData(this, "createShortCut", true)
        }
        //--联网获取信息--
        //检测版本更新
        loginPresenter.getVersion()
        //获取推广位

        if (!TextUtils.isEmpty(Constant.AGENTID)) {
            // The reply arrives in getAdzoneid, which may replace the ADZONEID loaded above.
            loginPresenter.getAdzoneid(Constant.AGENTID!!)
        }

        //跳过广告页

        findViewById<TextView>(R.id.tv_search_jump).setOnClickListener {
            // The flag is saved off the main thread, then the jump runs back on it, so a launch
            // left through the skip button counts as seen.
            doAsync {
                //标记不是第一次启动页面
                PreferencesUtil.saveData(this@SplashActivity, "firstCreate", true)
                uiThread {
                    startActivity<MainActivity>()
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                    finishActivity()
                }
            }
        }
        // Example: a fresh install has no "firstCreate" entry, so the three images are paged; once
        // true is saved, the next launch waits 2000 ms instead.
        if (!isFirstCreate) {
            val imgPaths = intArrayOf(R.drawable.bg_splash01, R.drawable.bg_splash02, R.drawable.bg_splash03)
            findViewById<ViewPager>(R.id.vp_splash).adapter = VpImageAapter(imgPaths)
            findViewById<ViewPager>(R.id.vp_splash).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                override fun onPageSelected(position: Int) {
                    // With three images the skip button shows only at index 2 and hides again when
                    // paging back.
                    if (position == imgPaths.size - 1) {
                        findViewById<TextView>(R.id.tv_search_jump).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.tv_search_jump).visibility = View.GONE
                    }
                }
            })
        } else {
            handler?.postDelayed({
                startActivity<MainActivity>()
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                finishActivity()
            }, 2000)
        }
    }

    private fun getImageView(id: Int): ImageView {
        var iv = ImageView(this)
        Glide.with(this).load(id).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv)
        return iv
    }

    override fun login(t: Result) {
        TODO("not implemented")
    }

    override fun register(t: Result) {
        TODO("not implemented")
    }

    override fun forgetPwd(t: Result) {
        TODO("not implemented")
    }

    override fun getCode(t: CodeResult) {
        TODO("not implemented")
    }

    /**
     * ADZONEID is overwritten only when the reply has no error and carries data; otherwise the
     * value loaded in initData stays.
     */
    override fun getAdzoneid(t: AdzoneidInfo) {
        Log.d("getAdzoneid===========", "AdzoneidInfo:${t.toString()}")
        if (!t.error!! && t.data != null) {
            Constant.ADZONEID = t.data!!
        }
    }

    /**
     * Example: a server versionCode of 12 against an installed 11 cancels the pending jump and
     * shows the dialog, while 11 against 11 leaves the jump running.
     */
    override fun getVersion(t: Version) {
        if (!t.isError!!) {
            val packageInfo = CommonUtil.getPackageInfo(this)
            if (packageInfo != null) {
                if (t.data != null) {
                    if (t.data!!.versionCode!! > packageInfo.versionCode) {
                        handler?.removeCallbacksAndMessages(null)
                        // Keeps the dialog from opening on an activity that is already closing.
                        if (!isFinishing) {
                            showAlertDialog(t)
                        }
                    }
                } else {
                    // A reply without version data just marks the launch as seen, so the next
                    // start skips the pager.
                    if (!isFirstCreate) {
                        //标记不是第一次启动页面
                        PreferencesUtil.saveData(this, "firstCreate", true)
                    }
                }
            }
        }
    }

    private fun showAlertDialog(t: Version) {
        val dialog = AlertDialogBuilder(this)
        dialog.title("提示")
        // Back and outside taps cannot close it, so one of its two buttons decides.
        dialog.cancellable(false)
        dialog.message(("最新版本为" + t.data?.versionName + ",是否更新？") + "\n" + "更新内容:" + t.data?.changelog)
        // Accepting opens installUrl with whichever app handles ACTION_VIEW, then calls
        // AppManager.AppExit.
        dialog.okButton {
            if (!isFirstCreate) {
                //标记不是第一次启动页面
                PreferencesUtil.saveData(this@SplashActivity, "firstCreate", true)
            }
            val url = Uri.parse(t.data?.installUrl)
            val intent = Intent(Intent.ACTION_VIEW, url)
            startActivity(intent)

            dialog.dismiss()
            AppManager.AppExit()
        }
        // Declining marks the launch as seen and continues to MainActivity, as the skip button
        // does.
        dialog.cancelButton {
            if (!isFirstCreate) {
                //标记不是第一次启动页面
                PreferencesUtil.saveData(this@SplashActivity, "firstCreate", true)
            }
            startActivity<MainActivity>()
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            finishActivity()
            dialog.dismiss()
        }
        dialog.show()
    }

    override fun getMineProfitData(t: Result) {
        TODO("not implemented")
    }

    override fun onDestroy() {
        // Leaving during the 2-second wait drops the pending jump to MainActivity.
        handler?.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
