/*
 * Pairs an error flag, a message and a status with a single string payload.
 */
package com.elrolio.sale.bean

data class AdzoneidInfo(var error: Boolean =false, var msg: String?=null, var status: Int=0, var data: String?=null)
