/*
 * Generic response wrapper that pairs a payload with an optional error flag and a status code.
 */
package com.elrolio.sale.module

data class HttpResult<T>(var data: T, var error: Boolean? = false, var status: Int?)
