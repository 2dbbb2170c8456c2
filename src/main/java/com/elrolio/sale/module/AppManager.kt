/*
 * Keeps a process-wide list of weakly referenced activities so they can be finished one at a time,
 * by class, or all at once before the process is killed. addActivity appends, so the last entry is
 * the most recently added activity, and weak references stop the list from keeping finished
 * activities in memory.
 */
package com.elrolio.sale.module

import android.support.v7.app.AppCompatActivity
import java.lang.ref.WeakReference

object AppManager {

    private val referenceList = ArrayList<WeakReference<AppCompatActivity>>()

    /**
     * Needs at least one entry; returns null when the last activity has already been garbage
     * collected.
     */
    fun getTopActivity(): Class<AppCompatActivity>? =
            referenceList[referenceList.size - 1].get()?.javaClass

    fun addActivity(activity: AppCompatActivity?) {
        referenceList.add(WeakReference<AppCompatActivity>(activity!!))
    }

    fun finishActivity(activity: AppCompatActivity?) {
        val mWeakReference = WeakReference<AppCompatActivity>(activity!!)
        referenceList.removeAll { it.get() == activity }
        mWeakReference.get()?.finish()
    }

    fun finishActivity(cls: Class<*>) {
        var index = 0
        // Stepping the index back after removeAt makes the loop recheck the slot that the next
        // entry shifted into.
        while (index < referenceList.size) {
            if (referenceList[index].get()?.javaClass == cls) {
                referenceList[index].get()?.finish()
                referenceList.removeAt(index)
                index--
            }
            index++
        }
    }

    fun finishAllActivity() {

        if (referenceList.isNotEmpty()) {
            with(referenceList.size) {
                for (i in 0 until this) {
                    referenceList[i].get()?.finish()
                    referenceList[i].clear()
                }
                referenceList.clear()
            }
        }
    }

    /**
     * Kills the process only after every tracked activity has been finished; any exception along
     * the way is swallowed.
     */
    fun AppExit() {
        try {
            finishAllActivity()
            android.os.Process.killProcess(android.os.Process.myPid())
            System.exit(0)
        } catch (e: Exception) {
        }
    }
}
