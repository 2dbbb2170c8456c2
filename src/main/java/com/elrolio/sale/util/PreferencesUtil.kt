/*
 * Stores and reads single values in a private SharedPreferences file, choosing the typed put or
 * get call from the runtime simple class name of the value or default. Both methods read the
 * shared mutable fileName, so setFileName must run before them to take effect. Types other than
 * Int, Boolean, String, Float and Long are not stored, and getData returns null for them.
 */
package com.elrolio.sale.util

import android.content.Context
import android.content.SharedPreferences

object PreferencesUtil {
    private var fileName = "save_data"

    fun setFileName(fileName: String) {
        this.fileName = fileName
    }

    /**
     * 存数据
     *
     * @param context 上下文
     * @param key     键名
     * @param data    数据
     */
    fun saveData(context: Context, key: String, data: Any) {
        // A boxed Kotlin Int reports "Integer", while a Double reports "Double", which matches no
        // branch.
        val type = data.javaClass.simpleName
        val sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        if ("Integer" == type ) {
            editor.putInt(key, data as Int)
        } else if ("Boolean" == type) {
            editor.putBoolean(key, data as Boolean)
        } else if ("String" == type) {
            editor.putString(key, data as String)
        } else if ("Float" == type) {
            editor.putFloat(key, data as Float)
        } else if ("Long" == type) {
            editor.putLong(key, data as Long)
        }
        // apply() still runs when no branch matched, committing an empty edit.
        editor.apply()
    }

    /**
     * 取数据
     *
     * @param context  上下文
     * @param key      键名
     * @param defValue 默认值
     * @return 数据
     */
    fun getData(context: Context, key: String, defValue: Any) : Any? {
        // The default's type picks the getter, so it must match the stored type; reading an Int
        // key with a Long default throws ClassCastException.
        val type = defValue.javaClass.simpleName
        val sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        return if ("Integer" == type) {
            sharedPreferences.getInt(key, defValue as Int)
        } else if ("Boolean" == type) {
            sharedPreferences.getBoolean(key, defValue as Boolean)
        } else if ("String" == type) {
            sharedPreferences.getString(key, defValue as String)
        } else if ("Float" == type) {
            sharedPreferences.getFloat(key, defValue as Float)
        } else if ("Long" == type) {
            sharedPreferences.getLong(key, defValue as Long)
        } else null
    }
}
