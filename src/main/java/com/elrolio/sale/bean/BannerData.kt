/*
 * Holds one page of Banner items with totals and paging counters, all zero by default.
 */
package com.elrolio.sale.bean

data class BannerData(var totalsize: Int=0,
                var pagesize: Int=0,
                var totalpage: Int=0,
                var nowpage: Int=0,
                var items: MutableList<Banner>? =null)
