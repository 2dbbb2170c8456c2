/*
 * Shows the user's team members in a paged list that loads more on pull, asking IncomePresenter
 * for each page and rendering members through a QuickRecycleViewAdapter. initData wires the views,
 * requests the first page when a user id is stored, and registers a load listener for later pages.
 * The presenter answers through getTeam, which merges the page into teamList or shows the empty
 * layout. The page counter and isLock flag link the load listener and getTeam.
 */
package com.elrolio.sale

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.heaven7.adapter.QuickRecycleViewAdapter
import com.heaven7.core.util.ViewHelper
import com.elrolio.sale.base.BaseActivity
import com.elrolio.sale.bean.CodeResult
import com.elrolio.sale.bean.ProfitInfo
import com.elrolio.sale.bean.Team
import com.elrolio.sale.bean.TeamInfo
import com.elrolio.sale.contract.IncomeContract
import com.elrolio.sale.presenter.IncomePresenter
import com.elrolio.sale.util.PreferencesUtil
import com.elrolio.sale.views.EmptyView
import com.elrolio.sale.views.LoadMoreSwipeRefreshLayout
import kotlinx.android.synthetic.main.activity_my_team.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class MyTeamActivity : BaseActivity(),IncomeContract.View{
    override fun getEmptyview(): EmptyView {
        return etView
    }

    /**
     * getTeam replaces this reference with a de-duplicated copy, so the adapter is refreshed
     * through replaceAllItems rather than through the list it was built with.
     */
    var teamList:MutableList<Team> = mutableListOf()
    private val etView:EmptyView by lazy{
        EmptyView(this@MyTeamActivity)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_my_team)
        toolbar?.visibility =View.GONE
        steepStatusBar(R.color.colorPrimary)
    }


    private val incomePresenter:IncomePresenter by lazy {
        IncomePresenter(this)
    }
    private val teamAdapter by lazy{
        object :QuickRecycleViewAdapter<Team>(R.layout.item_taem,teamList){
            /**
             * Shows the placeholder while the avatar loads and falls back to ic_male on failure;
             * the 0.1f thumbnail first loads a tenth-size preview.
             */
            override fun onBindData(context: Context?, position: Int, item: Team?, itemLayoutId: Int, helper: ViewHelper?) { Glide.with(this@MyTeamActivity)
                    .load(item?.small_avatar)
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.ic_male)
                    .crossFade(500)
                    .thumbnail(0.1f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(helper?.getView(R.id.iv_item_taem_icon) as ImageView?)
                helper?.setText(R.id.tv_item_taem_title,item?.name)
            }
        }
    }

    override fun initData() {
        val teamNum = intent.getStringExtra("team_num")
        tv_team_num.text = teamNum
        iv_team_back.setOnClickListener { finishActivity() }
        rv_team.adapter = teamAdapter
        rv_team.layoutManager = LinearLayoutManager(this)
        swiperefreshlayout_team.setCanLoad(true)
        swiperefreshlayout_team.setAdapter(teamAdapter, rv_team)
        // "-1" marks a missing user id
        val uid = PreferencesUtil.getData(this, "user_id", "-1")
        // With no stored id nothing is requested, so getTeam never runs and the empty layout is
        // never shown.
        if (uid is String && uid != "-1") {
            incomePresenter.getTeam(uid, "parent", "$page")
        }
        swiperefreshlayout_team.setLoadListener(object : LoadMoreSwipeRefreshLayout.LoadListener{
            override fun onLoad() {
                // The page advances only after getTeam has cleared isLock for a non-empty page.
                // For example, after page 1 arrives, a pull requests page 2 and sets the lock;
                // pulling again before data comes back requests page 2 again.
                if (!isLock) {
                    page++
                    isLock = true
                }
                if (uid is String && uid != "-1") {
                    incomePresenter.getTeam(uid, "parent", "$page")
                }
            }
        })
        btn_share.setOnClickListener {
            startActivity<ShareActivity>()
            overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out)
        }
    }

    override fun getProfit(t: ProfitInfo) {
    }

    override fun bindInviteCode(t: CodeResult) {
    }

    override fun getTeam(t: TeamInfo) {
        // Stops the loading indicator first, so it also stops on errors and empty pages.
        swiperefreshlayout_team.setLoading(false)
        if (t.error){
            t.msg?.let { toast(it) }
        }else{
            // A non-empty page is appended, unlocks paging and is de-duplicated by Team equality;
            // the return skips the empty-layout check.
            t.data?.let { if(it.size!=0){ teamList.addAll(it)
                isLock = false
                teamList = teamList.distinct().toMutableList()
                teamAdapter.adapterManager.replaceAllItems(teamList)
                return
            }}
            // An empty later page leaves the list untouched and isLock set; the empty layout
            // replaces the list only when no member has ever loaded.
            if(teamList.size==0){

                swiperefreshlayout_team.visibility = View.GONE
                ll_team_null.visibility = View.VISIBLE
            }
        }
    }
}
