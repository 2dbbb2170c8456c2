/*
 * Catches uncaught exceptions for the whole process, writes a report of version info, Build fields
 * and stack traces to external storage, then kills the process. init must run first, because
 * device collection needs the stored Context. The previous default handler is used only when the
 * throwable is null.
 */
package com.elrolio.sale.module

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.os.Looper
import java.io.File
import java.io.FileOutputStream
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录错误报告.
 */
object CrashHandler : Thread.UncaughtExceptionHandler {

    /** 系统默认的UncaughtException处理类  */
    private val mDefaultHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    /** 程序的Context对象  */
    private var mContext: Context? = null

    /** 用来保存设备的信息  */
    private val infos = HashMap<String, String>()

    /** 用于格式化日期,作为日志文件名的一部分  */
    private val formatter = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault())

    /**
     * 初始化注册UncaughtException处理器
     */
    fun init(context: Context) {
        this.mContext = context
        // The earlier handler was already captured in mDefaultHandler when this object was first
        // loaded, so installing this one does not lose it.
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    override fun uncaughtException(thread: Thread?, ex: Throwable?) {
        if (!handleException(ex)) {
            // 如果自定义的没有处理则让系统默认的异常处理器来处理
            mDefaultHandler?.uncaughtException(thread, ex)
        } else {
            try {
                // Waits three seconds, then kills the process and exits with status 1; an
                // interruption only cuts the wait short.
                Thread.sleep(3000)
            } catch (e: InterruptedException) {
            }

            android.os.Process.killProcess(android.os.Process.myPid())
            System.exit(1)
        }
    }

    /**
     *
     * 自定义错误处理,收集错误信息并保存错误报告.

     * @return true:如果处理了该异常信息;否则返回false.
     */
    private fun handleException(ex: Throwable?): Boolean {
        if (ex == null) {
            return false
        }
        // Starts a separate thread that prepares and runs a Looper; the report below is written
        // without waiting for it.
        object : Thread() {
            override fun run() {
                Looper.prepare()
                Looper.loop()
            }
        }.start()
        //收集设备参数信息
        collectDeviceInfo(mContext!!)
        //保存日志文件
        saveCrashInfo2File(ex)
        // Returns true even if the file write failed, so a non-null throwable always leads to the
        // kill path.
        return true
    }

    /**
     * 收集设备参数信息
     */
    fun collectDeviceInfo(ctx: Context) {
        try {
            val pm = ctx.packageManager
            val pi = pm.getPackageInfo(ctx.packageName, PackageManager.GET_ACTIVITIES)
            // A null versionName is recorded as the text null.
            val versionName = if (pi.versionName == null) "null" else pi.versionName
            val versionCode = pi.versionCode.toString() + ""
            infos.put("versionName", versionName)
            infos.put("versionCode", versionCode)
        } catch (e: PackageManager.NameNotFoundException) {
        }

        // Reads every declared static field of Build by reflection, keyed by field name; any field
        // that fails to read is skipped.
        val fields = Build::class.java.declaredFields
        for (field in fields) {
            try {
                field.isAccessible = true
                infos.put(field.getName(), field.get(null).toString() + "")
            } catch (e: Exception) {
            }

        }
    }

    /**
     * 保存错误信息到文件中

     * @return 返回文件名称
     */
    private fun saveCrashInfo2File(ex: Throwable): String? {
        val timestamp = System.currentTimeMillis()
        val time = formatter.format(Date())
        var fileName: String?
        val sb = StringBuffer()
        // Combines the formatted second with the millisecond timestamp, so two crashes in the same
        // second still get distinct names.
        fileName = "crash-" + time + "-" + timestamp + ".log"
        sb.append("FILENAME = $fileName\n")
        for ((key, value) in infos.entries) {
            sb.append("$key=$value\n")
        }

        val writer = StringWriter()
        val printWriter = PrintWriter(writer)
        ex.printStackTrace(printWriter)
        // printStackTrace already includes the cause chain; this loop additionally prints each
        // cause's own trace after it.
        var cause: Throwable? = ex.cause
        while (cause != null) {
            cause.printStackTrace(printWriter)
            cause = cause.cause
        }
        printWriter.close()
        sb.append(writer.toString())
        try {
            // Writes only when external storage is mounted, otherwise the name is returned with
            // nothing saved; any exception yields null.
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                val dir = File(Constant.CRASH_PATH)
                if (!dir.exists())
                    dir.mkdirs()
                FileOutputStream(Constant.CRASH_PATH + fileName).use { it.write(sb.toString().toByteArray(charset("UTF-8"))) }
            }
            return fileName
        } catch (e: Exception) {
            fileName = null
        }
        return fileName
    }
}
