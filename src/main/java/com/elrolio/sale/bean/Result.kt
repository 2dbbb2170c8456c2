/*
 * Wraps one User with error flag, message and status code.
 */
package com.elrolio.sale.bean

data class Result(
    var error: Boolean=false,
    var msg: String?=null,
    var status: Int=0,
    var data: User?=null
)
