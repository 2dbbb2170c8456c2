/*
 * Holds a user's profile, account handles and earnings totals as mutable values, without logic.
 */
package com.elrolio.sale.bean

/**
 * The totals are strings that default to "0", so any arithmetic must parse them first.
 */
data class User(
    var uid: String = "",
    var pid: String = "",
    var zid: String = "",
    var invite_code: String = "",
    var small_avatar: String = "",
    var large_avatar: String = "",
    var name: String = "",
    var mobile: String = "",
    var alipay: String = "",
    var wechat: String = "",
    var qq: String = "",
    var total_income: String = "0",
    var month_income: String = "0",
    var today_income: String = "0",
    var total_agents: String = "0"
)
