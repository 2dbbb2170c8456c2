/*
 * Defines the presenter and view pair for profit, team and invite-code operations: each presenter
 * request takes a user id and has a same-named view callback receiving ProfitInfo, TeamInfo or
 * CodeResult.
 */
package com.elrolio.sale.contract

import com.elrolio.sale.base.BaseView
import com.elrolio.sale.bean.CodeResult
import com.elrolio.sale.bean.ProfitInfo
import com.elrolio.sale.bean.TeamInfo

interface IncomeContract {
    interface Presenter {
        abstract fun getProfit(uid:String,  type: String, date: String)
        fun getTeam(uid:String, type: String, page: String)
        fun bindInviteCode(uid: String, invite_code: String)
    }

    interface View : BaseView {
        fun getProfit(t: ProfitInfo)
        fun getTeam(t: TeamInfo)
        fun bindInviteCode(t: CodeResult)
    }
}
