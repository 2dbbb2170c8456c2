/*
 * Wraps a nullable list of Banner entries with an error flag and an integer status.
 */
package com.elrolio.sale.bean

data class AdHbInfo(var data: List<Banner>? = null,
                    var error: Boolean = false,
                    var status: Int = 0)
