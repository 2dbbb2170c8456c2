/*
 * Wraps a Profit with error flag, message and status code.
 */
package com.elrolio.sale.bean

class ProfitInfo(
    var error: Boolean=false,
    var msg: String?=null,
    var status: Int=0,
    var data: Profit?=null
)
