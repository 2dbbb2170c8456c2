/*
 * Measures and empties the app's cache folders. A folder's size is the sum of all its files'
 * lengths. Cleaning deletes each entry inside the internal or external cache directory but keeps
 * the directory itself.
 */
package com.elrolio.sale.util

import android.content.Context
import java.io.File

object DataCleanManager {
    fun getFolderSize(file: File?): Long = file?.walk()?.filter { it.isFile }?.sumOf { it.length() } ?: 0L

    /**
     * Size as B, KB, MB or GB with two decimals, e.g. "1.50MB".
     */
    fun getFormatSize(size: Long): String {
        val units = arrayOf("B", "KB", "MB", "GB")
        var value = size.toDouble()
        var i = 0
        // 2048 bytes divides once, giving 2.00KB. Past GB the loop stops, so very large sizes stay
        // in GB.
        while (value >= 1024 && i < units.size - 1) {
            value /= 1024
            i++
        }
        return String.format("%.2f%s", value, units[i])
    }

    fun cleanInternalCache(context: Context) {
        context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
    }

    fun cleanExternalCache(context: Context) {
        context.externalCacheDir?.listFiles()?.forEach { it.deleteRecursively() }
    }
}
