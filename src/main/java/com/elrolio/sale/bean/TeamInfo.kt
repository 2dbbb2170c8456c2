/*
 * Wraps a list of Team members with error flag, message and status.
 */
package com.elrolio.sale.bean

data class TeamInfo(
    var error: Boolean=false,
    var msg: String?=null,
    var status: Int=0,
    var data: List<Team>? =null
)
