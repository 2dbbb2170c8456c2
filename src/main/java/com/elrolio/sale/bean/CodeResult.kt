/*
 * Carries a response's error flag, message, status code and optional JSON payload.
 */
package com.elrolio.sale.bean

import org.json.JSONObject

data class CodeResult(var error: Boolean = false,
             var msg: String? = null,
             var status: Int = 0,
             var data:JSONObject? = null) {

}
