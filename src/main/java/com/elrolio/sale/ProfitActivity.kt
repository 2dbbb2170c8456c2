/*
 * Shows a three-page profit screen for today, this month and last month, with a tab strip kept in
 * step with a ViewPager. initData builds the tabs, attaches the adapter, opens the page given by
 * the "profit_num" extra and asks the presenter for that page's data; every later page selection
 * asks again. getProfit writes the totals into the header, caches the Profit under the pager's
 * current index in infos and notifies the adapter. Because getItemPosition returns POSITION_NONE,
 * every page is then rebuilt and filled from infos. getData skips the request when no user id is
 * stored or the page is already cached.
 */
package com.elrolio.sale

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.elrolio.sale.base.BaseActivity
import com.elrolio.sale.bean.CodeResult
import com.elrolio.sale.bean.Profit
import com.elrolio.sale.bean.ProfitInfo
import com.elrolio.sale.bean.TeamInfo
import com.elrolio.sale.contract.IncomeContract
import com.elrolio.sale.presenter.IncomePresenter
import com.elrolio.sale.util.PreferencesUtil
import com.elrolio.sale.views.EmptyView
import org.jetbrains.anko.toast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap

class ProfitActivity : BaseActivity(),IncomeContract.View {


    /**
     * Page index to loaded Profit. Only getProfit writes it; getData reads it to skip repeat
     * requests, and instantiateItem reads it to fill pages. A failed response stores nothing, so
     * that page is requested again the next time it is selected.
     */
    val infos: HashMap<Int,Profit> = HashMap()

    /**
     * The order matches page indices 0, 1 and 2 in instantiateItem and getData. The size sets both
     * the tab count and the adapter's page count.
     */
    var titles: Array<String> = arrayOf("今日","本月", "上月")



    /**
     * Created on first access; getEmptyview returns this same instance on every call.
     */
    private val etView: EmptyView by lazy {
        EmptyView(this)
    }

    /**
     * Built lazily with this activity as its view, so its profit results come back through
     * getProfit.
     */
    private val incomePresenter: IncomePresenter by lazy {
        IncomePresenter(this)
    }

    override fun bindInviteCode(t: CodeResult) {
    }

    /**
     * Receives the presenter's answer to getData. On error it shows the message as a toast, if
     * there is one, and caches nothing.
     */
    override fun getProfit(t: ProfitInfo) {
        if (t.error) {
            //读取出错
            t.msg?.let { toast(it) }
        } else {
            // A success result with null data throws here.
            t.data!!.apply {

                findViewById<TextView>(R.id.tv_total_profit).text = ("¥${this.total_income}")
                findViewById<TextView>(R.id.tv_total_unsettlement).text = ("¥${this.total_unsettlement}")
                findViewById<TextView>(R.id.tv_total_settlement).text = ("¥${this.total_settlement}")

                // The result is keyed by the page that is current when it arrives, not by the
                // position getData was called with.
                infos.put(findViewById<ViewPager>(R.id.vp_profit).currentItem, this)
                // This rebuilds every page (see getItemPosition), so the new page content appears
                // right away.
                myAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun getTeam(t: TeamInfo) {
    }

    override fun getEmptyview(): EmptyView {
        return etView
    }
    private val myAdapter  by lazy {


        object : PagerAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun isViewFromObject(view: View, obj: Any): Boolean {
                return view == obj
            }

            /**
             * Inflates a fresh page on every call. Without cached data, the page keeps the
             * layout's default texts. Page 0 hides the settled-income row, and pages 1 and 2 show
             * it with their settled amount.
             */
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val v = LayoutInflater.from(this@ProfitActivity).inflate(R.layout.page_mine_profit,null)
                if (infos.containsKey(position) && infos.get(position) !=null){
                    when(position){
                        0 -> {
                            val info = infos.get(position)!!
                            v.findViewById<TextView>(R.id.tv_text_estimate).text = "今日收益预估"
                            v.findViewById<TextView>(R.id.tv_money_estimate).text = "¥${info.date_income}"
                            v.findViewById<View>(R.id.tv_text_real).visibility = View.GONE
                            v.findViewById<View>(R.id.tv_money_real).visibility = View.GONE
                            setItemData(info,v)
                        }
                        1 -> {
                            val info = infos.get(position)!!
                            v.findViewById<TextView>(R.id.tv_text_estimate).text = "本月收益预估"
                            v.findViewById<TextView>(R.id.tv_money_estimate).text = "¥${info.date_income}"
                            v.findViewById<View>(R.id.tv_text_real).visibility = View.VISIBLE
                            v.findViewById<View>(R.id.tv_money_real).visibility = View.VISIBLE

                            v.findViewById<TextView>(R.id.tv_money_real).text = "¥${info.date_settlement}"
                            v.findViewById<TextView>(R.id.tv_text_real).text = "本月结算收入"
                            setItemData(info,v)
                        }
                        2 -> {
                            val info = infos.get(position)!!
                            v.findViewById<TextView>(R.id.tv_text_estimate).text = "上月收益预估"
                            v.findViewById<TextView>(R.id.tv_money_estimate).text = "¥${info.date_income}"
                            v.findViewById<View>(R.id.tv_text_real).visibility = View.VISIBLE
                            v.findViewById<View>(R.id.tv_money_real).visibility = View.VISIBLE
                            v.findViewById<TextView>(R.id.tv_money_real).text = "¥${info.date_settlement}"
                            v.findViewById<TextView>(R.id.tv_text_real).text = "上月结算收入"
                            setItemData(info,v)
                        }
                    }

                }
                // The three collapse toggles are wired on each new page. Their state is not kept,
                // so a rebuild after notifyDataSetChanged returns every group to its layout
                // default.
                v.findViewById<View>(R.id.iv_back_0).setOnClickListener {

                    groupRetract(v.findViewById<View>(R.id.rl_group_0),it)

                }
                v.findViewById<View>(R.id.iv_back_1).setOnClickListener {
                    groupRetract(v.findViewById<View>(R.id.rl_group_1),it)
                }
                v.findViewById<View>(R.id.iv_back_2).setOnClickListener {
                    groupRetract(v.findViewById<View>(R.id.rl_group_2),it)
                }

                container.addView(v)
                return v
            }

            /**
             * Marking every page as gone makes notifyDataSetChanged destroy and re-instantiate all
             * of them, which is how fresh data from infos reaches a page already on screen.
             */
            override fun getItemPosition(obj: Any?): Int = PagerAdapter.POSITION_NONE

            /**
             * Toggles one group. A shown group becomes GONE and its arrow turns to 90 degrees;
             * otherwise it becomes VISIBLE with the arrow at 0. isShown is also false when an
             * ancestor is hidden, and that case takes the expand branch.
             */
            fun groupRetract(rl_group : View, iv:View) {
                if (rl_group.isShown) {
                    rl_group.visibility = View.GONE
                    iv.rotation = 90f
                }else{
                    rl_group.visibility = View.VISIBLE
                    iv.rotation = 0f
                }
            }


            /**
             * Removes the view that instantiateItem added to the container.
             */
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }

    }
    /**
     * Fills three groups of order counts and amounts, with suffixes 0, 1 and 2, from my_incomes,
     * first_incomes and second_incomes in that order. If any of the three is null, the !! throws.
     */
    fun setItemData(info : Profit,v : View) {
        info.my_incomes!!.apply {
            v.findViewById<TextView>(R.id.tv_order_0).text  = this.order_numbers.toString()
            v.findViewById<TextView>(R.id.tv_order_over_0).text = this.settlement_numbers.toString()
            v.findViewById<TextView>(R.id.tv_money_0).text = "¥${this.income_amount}"
            v.findViewById<TextView>(R.id.tv_money_over_0).text = "¥${this.settlement_amount}"
        }
        info.first_incomes!!.apply {
            v.findViewById<TextView>(R.id.tv_order_1).text = this.order_numbers.toString()
            v.findViewById<TextView>(R.id.tv_order_over_1).text = this.settlement_numbers.toString()
            v.findViewById<TextView>(R.id.tv_money_1).text = "¥${this.income_amount}"
            v.findViewById<TextView>(R.id.tv_money_over_1).text = "¥${this.settlement_amount}"
        }
        info.second_incomes!!.apply {
            v.findViewById<TextView>(R.id.tv_order_2).text = this.order_numbers.toString()
            v.findViewById<TextView>(R.id.tv_order_over_2).text = this.settlement_numbers.toString()
            v.findViewById<TextView>(R.id.tv_money_2).text = "¥${this.income_amount}"
            v.findViewById<TextView>(R.id.tv_money_over_2).text = "¥${this.settlement_amount}"
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_profit)
        toolbar?.visibility = View.GONE
        steepStatusBar(R.color.colorPrimary)
    }
    /**
     * The order of steps matters. The pager's tab-sync listener is added before currentItem is set
     * from the extra, so the tab follows. The onPageSelected listener is added only after that, so
     * the first page is fetched by the explicit getData call instead.
     */
    override fun initData() {

        // Adds one custom TextView tab per title, using selector background and text colours so
        // the selected tab looks different.
        for (i in 0..(titles.size -1)) {
            val tv = TextView(this)
            val tab = findViewById<TabLayout>(R.id.tablayout_activity_profit).newTab().setCustomView(tv)
            tv.text = titles[i]
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            tv.setBackgroundResource(R.drawable.select_profitt_top)//设置背景selector
            tv.setTextColor(ContextCompat.getColorStateList(this,R.color.color_top_profit_select)) //字体颜色selector
            tv.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
            tv.gravity = Gravity.CENTER
            findViewById<TabLayout>(R.id.tablayout_activity_profit).addTab(tab)
        }
        // A tab click moves the pager, and the TabLayoutOnPageChangeListener moves the tab back on
        // swipes. Setting the same item again does not move the pager.
        findViewById<TabLayout>(R.id.tablayout_activity_profit).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Throws if the callback passes a null tab.
                findViewById<ViewPager>(R.id.vp_profit).currentItem = tab?.position!!
            }

        })

        findViewById<ViewPager>(R.id.vp_profit).adapter = myAdapter
        findViewById<ViewPager>(R.id.vp_profit).addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(findViewById<TabLayout>(R.id.tablayout_activity_profit)))

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finishActivity()
        }
        // "-1" is the marker for no stored user; getData returns early on it.
        val uid =  PreferencesUtil.getData(this, "user_id", "-1")
        // Defaults to page 0, today. A value outside 0..2 still reaches getData unchanged, and it
        // falls into the else branch there.
        var profit_num = intent.getIntExtra("profit_num",0)
        findViewById<ViewPager>(R.id.vp_profit).currentItem = profit_num

        getData(uid,profit_num)

        findViewById<ViewPager>(R.id.vp_profit).addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }


            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Fires for swipes and for tab clicks; cached pages are skipped inside getData.
            override fun onPageSelected(position: Int) {
                // 结算(收益)信息接口

                getData(uid,position)
            }
        })



    }

    /*
    *       数据获取
    *
    * */
    @SuppressLint("SimpleDateFormat")
    fun getData(uid: Any?,position: Int) {
        // The preference value arrives untyped, so any value that is not a String sends no
        // request.
        if (uid !is String) return
        // Stops when there is no user, or when the page already has data, so each page is fetched
        // at most once per successful load.
        if (uid == "-1" || infos.containsKey(position) || infos.get(position) !=null) return


        // These defaults are kept for an unknown position, so that case requests type "day" with
        // an empty date.
        var type = "day"
        var date = ""
        when (position) {
            0 -> {

                type = "day"
                // Today is sent as year-month-day; both month pages send year-month only.
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                val cal = Calendar.getInstance()
                date = sdf.format(cal.getTime());
            }
            1 -> {
                type = "month"
                val sdf = SimpleDateFormat("yyyy-MM")
                val cal = Calendar.getInstance()
                date = sdf.format(cal.getTime());
            }
            2 -> {
                type = "month"
                val sdf = SimpleDateFormat("yyyy-MM")
                val cal = Calendar.getInstance()
                // Calendar rolls the year over, so in January this formats December of the
                // previous year.
                cal.add(Calendar.MONTH, -1)
                date = sdf.format(cal.getTime());


            }
            else ->{

            }
        }

        println("$type               $date")


        // The result returns asynchronously through getProfit, which caches it under the current
        // page.
        incomePresenter.getProfit(uid,type,date)
    }

}
