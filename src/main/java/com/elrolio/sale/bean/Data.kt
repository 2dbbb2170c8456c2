/*
 * Models a paged product listing, where status and error flags wrap page counters and the item
 * list.
 */
package com.elrolio.sale.bean

class Data {

    var status: Int = 0
    var isError: Boolean = false
    var data: DataBean? = null

    class DataBean {

        var nowpage: Int = 0
        var pagesize: Int = 0
        var totalpage: Int = 0
        var totalsize: Int = 0
        var items: List<Product>? = null

    }
}
