/*
 * Abstract base for fragments driven by visibility hints. The subclass supplies mView, initData
 * runs once the host activity is created, and each time the fragment becomes user-visible a
 * delayed handler message calls lazyLoadData. Rx subscriptions collect in one composite that is
 * cleared with the view. Resume and pause report a fixed page name to analytics, and Alibaba trade
 * parameters are kept for subclasses.
 */
package com.elrolio.sale.base

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.baichuan.android.trade.model.AlibcShowParams
import com.alibaba.baichuan.android.trade.model.OpenType
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams
import com.elrolio.sale.R
import com.umeng.analytics.MobclickAgent
import org.jetbrains.anko.internals.AnkoInternals
import rx.subscriptions.CompositeSubscription
import java.lang.ref.WeakReference

abstract class BaseChildFragment : Fragment() {

    /**
     * The subclass must assign this before onCreateView runs, since that method returns it
     * unchanged and an unset lateinit throws on read.
     */
    lateinit var mView: View
    var isLock = false
    var isvisible = false

    /**
     * Built on first read, normally in setUserVisibleHint, and bound to the Looper of the thread
     * that first reads it.
     */
    private val myHandler: MyHandler by lazy {
        MyHandler(this@BaseChildFragment)
    }


    val rxSubscriptions = CompositeSubscription()


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initData()

    }


    fun onVisible() {
        lazyLoadData()

    }

    fun onInvisible() {


    }

    /**
     * Each true hint queues its own message with what = 1, and the false branch removes none. A
     * hint that turns false within 500 ms therefore still leads to lazyLoadData.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (userVisibleHint) {
            isvisible = true
            // lazy load is triggered after a short delay through the handler
            myHandler.sendEmptyMessageDelayed(1, 500)

        } else {
            isvisible = false
            onInvisible()
        }
    }


    /**
     * The weak reference lets the fragment be collected while a message is still queued; such a
     * message then does nothing.
     */
    class MyHandler(fragment: BaseChildFragment) : Handler() {

        private val weakReference = WeakReference<BaseChildFragment>(fragment)

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    weakReference.get()?.onVisible()
                }
            }
        }
    }

    abstract fun initData()

    abstract fun lazyLoadData()

    private inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) {
        AnkoInternals.internalStartActivity(activity, T::class.java, params)
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
    }

    /**
     * The composite is a val and is never replaced. clear() ends what it holds and keeps it open,
     * so a recreated view's initData can subscribe again.
     */
    override fun onDestroyView() {
        if (!rxSubscriptions.isUnsubscribed) {
            rxSubscriptions.clear()
        }
        super.onDestroyView()

    }

    override fun onResume() {
        super.onResume()
        // Paired with onPageEnd in onPause under the same fixed page name.
        MobclickAgent.onPageStart("MainScreen")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("MainScreen")

    }

    /**
     * Starts at 1, and nothing in this class changes it.
     */
    var page = 1

    /**
     * Created once on first read, and the same instance is shared by every later use.
     */
    val alibcShowParams by lazy {
        AlibcShowParams(OpenType.H5, false)
    }
    var alibcTaokeParams: AlibcTaokeParams? = null
}
