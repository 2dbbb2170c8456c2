/*
 * Groups stateless Android helpers used across the app: keyboard control, dialing, launcher
 * shortcuts, CPU core count, splitting a list into two shuffled parts, text spans for hints and
 * highlights, reflective layout tweaks on support-library navigation and tab widgets, package
 * lookups, and a device identifier. The helpers share no fields, so they can be called in any
 * order. Only getDeviceUuid synchronizes, on the class object. The reflection helpers depend on
 * the private field names of the support-library classes they reach into.
 */
package com.elrolio.sale.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.support.design.internal.BottomNavigationItemView
import android.support.design.internal.BottomNavigationMenuView
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.TabLayout
import android.telephony.TelephonyManager
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.elrolio.sale.R
import java.io.File
import java.io.FileFilter
import java.io.UnsupportedEncodingException
import java.util.ArrayList
import java.util.Collections
import java.util.UUID
import java.util.regex.Pattern

object CommonUtil {

    /**
     * 禁止BottomNavigationView的动画
     */
    fun disableShiftMode(view: BottomNavigationView) {
        // Casts the first child, so the view must hold a BottomNavigationMenuView at index 0.
        val menuView = view.getChildAt(0) as BottomNavigationMenuView
        try {
            // Clears the menu-level shifting flag before the per-item loop, so both the menu and
            // each item stop shifting.
            val shiftingMode = menuView.javaClass.getDeclaredField("mShiftingMode")
            shiftingMode.isAccessible = true
            shiftingMode.setBoolean(menuView, false)
            shiftingMode.isAccessible = false
            for (i in 0 until menuView.childCount) {
                val item = menuView.getChildAt(i) as BottomNavigationItemView
                item.setShiftingMode(false)
                // Re-applying the current checked state makes each item refresh its look with
                // shifting off.
                item.setChecked(item.itemData.isChecked)
            }
        } catch (e: NoSuchFieldException) {
            // Both reflection failures are only logged, and the view keeps its default shifting
            // behaviour.
            Log.e("BNVHelper", "Unable to get shift mode field", e)
        } catch (e: IllegalAccessException) {
            Log.e("BNVHelper", "Unable to change value of shift mode", e)
        }
    }

    /**
     * 安全隐藏键盘
     */
    fun HideKeyboard(v: View) {
        val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides only when an input method is active, using the window token of the application
        // window that holds the view.
        if (imm.isActive) {
            imm.hideSoftInputFromWindow(v.applicationWindowToken, 0)
        }
    }

    /**
     * 显示虚拟键盘
     */
    fun ShowKeyboard(v: View) {
        val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, for example by
        // HideKeyboard.
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED)
    }

    /**
     * 拨打电话（跳转到拨号界面，用户手动点击拨打）
     *
     * @param context
     * @param phoneNumber 电话号码
     */
    fun CallPhoneNumber(context: Context, phoneNumber: String) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call
        // itself.
        val intent = Intent(Intent.ACTION_DIAL)
        val data = Uri.parse("tel:$phoneNumber")
        intent.data = data
        // Starts the activity only when some activity can handle the intent, so a device without a
        // dialer does nothing instead of throwing ActivityNotFoundException.
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        }
    }

    /**
     * 检索桌面是否有快捷方式存在
     *
     * @param context
     * @return
     */
    fun hasShortcut(context: Context): Boolean {
        var isInstallShortcut = false
        val cr = context.contentResolver

        //2.2及以上系统使用launcher2的authority
        var AUTHORITY = "com.android.launcher.settings"
        // FROYO is API level 8, so every later release queries the launcher2 authority.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
            AUTHORITY = "com.android.launcher2.settings"
        }

        val CONTENT_URI = Uri.parse("content://$AUTHORITY/favorites?notify=true")

        // Looks up rows in the launcher favorites whose title equals the trimmed app name, for
        // example "  Sale " becomes "Sale".
        val c = cr.query(CONTENT_URI, arrayOf("title", "iconResource"), "title=?",
                arrayOf(context.getString(R.string.app_name).trim { it <= ' ' }), null)
        // Any matching row counts as installed. A null cursor, which occurs when the provider
        // cannot be resolved, yields false.
        if (c != null && c.count > 0) {
            isInstallShortcut = true
        }
        // The cursor is closed on both outcomes before the result is returned.
        c?.close()
        return isInstallShortcut
    }

    /**
     * 为程序创建桌面快捷方式
     */
    fun addSelfShortcut(context: Context, cls: Class<*>) {
        //创建快捷方式的Intent
        val launchIntent = Intent(context, cls)
        // MAIN with the LAUNCHER category makes the shortcut open the given class the way a
        // launcher icon would.
        launchIntent.action = Intent.ACTION_MAIN
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER)

        //安装快捷方式的广播Intent
        val shortcutintent = Intent("com.android.launcher.action.INSTALL_SHORTCUT")
        // 不允许重复创建
        shortcutintent.putExtra("duplicate", false)
        // 需要显示的名称
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.resources.getString(R.string.app_name))
        // 快捷图片
        val iconRes = Intent.ShortcutIconResource.fromContext(context.applicationContext, R.mipmap.ic_launcher)
        // The icon is passed as a resource reference, which the launcher resolves against this
        // package.
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes)
        // 快捷启动的程序入口
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent)

        // 发出添加快捷方式的请求
        context.sendBroadcast(shortcutintent)
    }

    /**
     * 获取CPU核心数量
     */
    val numCores: Int
        get() {
            // Counts entries named cpu followed by one digit, so the result ranges from 0 to 10.
            // If listFiles returns null, the forced unwrap throws inside the try, and the fallback
            // of 4 is returned.
            try {
                //获取CPU文件类
                val dir = File("/sys/devices/system/cpu/")
                //过滤规则（过滤出cpu0、cpu1、cpu2这样的目录，后面的数字是CPU的索引）
                val files = dir.listFiles(FileFilter { pathname -> Pattern.matches("cpu[0-9]", pathname.name) })
                //返回当前CPU的核心数量
                return files!!.size
            } catch (e: Exception) {
                e.printStackTrace()
                // Any failure while reading the directory falls back to a fixed count of 4.
                return 4
            }
        }

    /**
     * 集合按照指定的容量队数量等分核计算集合等分数量，并拆分集合后再次切断随机乱序
     */
    fun <T> createList(target: MutableList<T>, quantity: Int): List<List<T>> {
        // Returns at most two lists. An empty input gives none, and a one-element input gives the
        // caller's own list.
        val result = ArrayList<List<T>>()
        if (target.isEmpty()) return result
        if (target.size == 1) {
            result.add(target)
            return result
        }

        //每份的容量
        val size: Int
        // The size of the first part is the ceiling of size divided by quantity. For 10 items and
        // quantity 3, 10 % 3 is 1, so the size is 3 + 1 = 4. A quantity of zero throws
        // ArithmeticException here.
        size = if (target.size % quantity == 0) {
            //平分
            target.size / quantity
        } else {
            //不平分
            target.size / quantity + 1
        }

        //按下标依次从原始集合中移出元素组成新的子集合（会改变原始集合）
        val tempList = (0 until size).map { target.removeAt(0) }
        // Removing from index 0 takes the first size elements in order and mutates the caller's
        // list. With 10 items and a size of 4, target keeps 6.
        Collections.shuffle(tempList)//新切出的子集合随机乱序（不影响原始集合）
        // Shuffles the caller's list in place, so the caller sees its remaining elements
        // reordered.
        Collections.shuffle(target)//1，切出了新的子集合 2，重新随机乱序的 3，相当于集合又给了另一个子集合
        result.add(tempList)
        // The second part is the caller's list object itself, not a copy. With quantity 1 it is
        // empty, because the first part took everything.
        result.add(target)

        return result
    }

    /**
     * 获取版本名称
     */
    fun getVerName(context: Context): String {
        // A NameNotFoundException propagates to the caller here, unlike getPackageInfo, which
        // returns null.
        return context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).versionName
    }

    /**
     * 设置输入框hint文字的不同大小
     */
    fun setHint(view: EditText, hint: String, hintTextSize: Int) {
        val ss = SpannableString(hint)  //定义hint的值
        // The true flag makes the size unit dp rather than pixels.
        val ab = AbsoluteSizeSpan(hintTextSize, true)  //设置字体大小 true表示单位是dp
        // The span covers the whole hint, so every character gets the same size.
        ss.setSpan(ab, 0, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Wrapping the text in SpannedString hands the EditText an immutable copy carrying the
        // span.
        view.hint = SpannedString(ss)
    }

    /**
     * 关键字高亮显示,
     * 一个个子字符串截取目标字符串中口匹配的字串, 将盖子字符串碎片用setSpan包裹后拼接为SpannableStringBuilder
     */
    fun highlight(text: String, target: String, color: Int): SpannableStringBuilder {
        //创建一个 SpannableStringBuilder对象
        val spannable = SpannableStringBuilder(text)
        //预编译正则表达式
        val p = Pattern.compile(Pattern.quote(target))
        // Pattern.quote makes the target match literally, so characters such as "." or "*" in it
        // are not treated as regex syntax.
        val m = p.matcher(text)
        // Colors each non-overlapping occurrence. For text "abab" and target "ab", spans cover 0
        // to 2 and 2 to 4.
        while (m.find()) {
            //设置要高亮的字体颜色
            spannable.setSpan(ForegroundColorSpan(color),
                    m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannable
    }

    /**
     * 设置TabLayout指示器的宽度和左右外边距
     *
     * @param context
     * @param tabs
     * @param marignDip 左右外边距
     */
    fun setIndicator(context: Context, tabs: TabLayout, marignDip: Float) {
        val tabClss = tabs.javaClass
        //获得mTabStrip变量值
        var tabStripField: java.lang.reflect.Field? = null
        try {
            // A missing mTabStrip field is only printed, and tabStripField stays null.
            tabStripField = tabClss.getDeclaredField("mTabStrip")
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        }

        tabStripField?.isAccessible = true
        var llTab: LinearLayout? = null
        try {
            llTab = tabStripField?.get(tabs) as LinearLayout
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        // The dp margin is converted to pixels once and applied to both sides of every tab.
        val margin = ScreenUtil.dp2px(context, marignDip)

        for (i in 0 until llTab!!.childCount) {
            val child = llTab.getChildAt(i)
            //用textView的width代替，避免指示器动画过长的问题
            val mTextViewField = child.javaClass.getDeclaredField("mTextView")
            // The mTextView lookup is not wrapped in a try, so a missing field throws
            // NoSuchFieldException to the caller.
            mTextViewField.isAccessible = true
            val mTextView = mTextViewField.get(child) as TextView
            // Removing padding makes the tab width equal the label width set below, which keeps
            // the indicator as wide as the text.
            child.setPadding(0, 0, 0, 0)
            var width = mTextView.width
            //如果textview没有显示出来width就为0
            if (width == 0) {
                // A width of 0 means the label has not been laid out yet. In that case the tab's
                // custom view must contain a CheckBox with id cb_search_tab.
                val cbText = tabs.getTabAt(i)?.customView
                        ?.findViewById<View>(R.id.cb_search_tab) as CheckBox
                // Measures the CheckBox text with the label's paint and adds 40 pixels. A text
                // measuring 60 pixels gives a width of 100.
                width = mTextView.paint.measureText(cbText.text.toString()).toInt() + 40
            }
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            params.width = width
            params.leftMargin = margin
            params.rightMargin = margin
            child.layoutParams = params
            // Invalidating redraws the tab with the new width and margins.
            child.invalidate()
        }
    }

    /**
     * 获取客户端版本信息
     *
     * @param context
     * @return
     */
    fun getPackageInfo(context: Context): PackageInfo? {
        var info: PackageInfo? = null
        try {
            // Signatures are requested along with the version data, and a package-not-found error
            // becomes null.
            info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            return null
        }

        return info
    }

    /**
     * 手机是否有安装淘宝APP
     * @param [context]
     * @return [Boolean]
     */
    fun isTaoBaoAppInstalled(context: Context): Boolean {
        var packageInfo: PackageInfo? = null

        try {
            // Flags 0 fetch only basic data. Installation is judged by whether the lookup throws.
            packageInfo = context.packageManager.getPackageInfo("com.taobao.taobao", 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            return false
        }

        return packageInfo != null
    }

    /**
     * 获取设备唯一标示符
     *
     * @param [context]
     * @return [String]
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getDeviceUuid(context: Context): String {
        // Locking on the class object serializes concurrent callers of this method.
        synchronized(CommonUtil::class.java) {
            val tmDevice: String?
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            var uuid: UUID? = null
            return try {
                // When ANDROID_ID differs from the fixed value in this comparison, it alone seeds
                // the UUID.
                if ("9774d56d682e549c" != androidId) {
                    val rawId = androidId.toByteArray(charset("utf8"))
                    // nameUUIDFromBytes is deterministic, so the same ID yields the same UUID on
                    // every call.
                    uuid = UUID.nameUUIDFromBytes(rawId)
                } else {
                    // Otherwise it falls back to the telephony device ID, which needs the
                    // phone-state permission suppressed above.
                    tmDevice = (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).deviceId

                    if (tmDevice != null) {
                        val rawId = tmDevice.toByteArray(charset("utf8"))
                        uuid = UUID.nameUUIDFromBytes(rawId)
                    } else {
                        // Without a device ID, a random UUID is used, which differs on every call
                        // because nothing stores it.
                        uuid = UUID.randomUUID()
                    }
                }
                // An encoding failure returns an empty string instead of an identifier.
                uuid?.toString() ?: ""
            } catch (e: UnsupportedEncodingException) {
                ""
            }
        }
    }
}
