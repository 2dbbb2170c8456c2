/*
 * Holds one page of products plus paging counters; items may be null.
 */
package com.elrolio.sale.bean

data class ProductData(
    var totalsize: Int=0,
    var pagesize: Int=0,
    var totalpage: Int=0,
    var nowpage: Int=0,
    var items: List<Product>? =null
)
