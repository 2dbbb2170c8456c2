/*
 * Wraps one Product with an error flag and status code.
 */
package com.elrolio.sale.bean

data class ProductInfo(
    var data: Product? =null,
    var error: Boolean=false,
    var status: Int=0
)
