/*
 * Abstract base for fragments that are shown and hidden in a container. The subclass supplies
 * mView, initData runs once the host activity is created, and each switch from hidden to shown
 * posts a delayed handler message that calls lazyLoadData. Rx subscriptions collect in one
 * composite that is cleared with the view, and resume and pause report a fixed page name to
 * analytics.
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
import com.elrolio.sale.R
import com.umeng.analytics.MobclickAgent
import org.jetbrains.anko.internals.AnkoInternals
import rx.subscriptions.CompositeSubscription
import java.lang.ref.WeakReference

abstract class BaseFragment : Fragment() {

    /**
     * Returned as-is by onCreateView, so the subclass must set it first.
     */
    lateinit var mView: View
    var isLock = false
    var visible = false

    /**
     * The handler is created here; until then myHandler is null and the safe call in
     * onHiddenChanged posts nothing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        myHandler = MyHandler(this)
    }
    private var myHandler: MyHandler? = null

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
     * Android calls this only when the hidden state changes, not when the fragment is first added.
     * So lazyLoadData runs after a hide followed by a show, not on first display.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            visible = false
            onInvisible()
        } else {
            visible = true
            // lazy load is triggered after a short delay through the handler
           myHandler?.sendEmptyMessageDelayed(1, 500)

        }
    }


    /**
     * Holds the fragment weakly, so a message that arrives after collection is dropped.
     */
    class MyHandler(fragment: BaseFragment) : Handler() {

        private val weakReference = WeakReference<BaseFragment>(fragment)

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
     * The same composite is reused afterwards: clear() keeps it open for a recreated view's
     * subscriptions.
     */
    override fun onDestroyView() {
        if (!rxSubscriptions.isUnsubscribed) {
            rxSubscriptions.clear()
        }
        super.onDestroyView()

    }

    override fun onResume() {
        super.onResume()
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


}
