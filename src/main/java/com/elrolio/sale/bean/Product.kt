/*
 * Holds one product record with every field a nullable String defaulting to null, so any subset
 * can be filled in. It implements ISelectable so adapter code can mark an item as chosen, and
 * Serializable so the whole record can be passed around or stored.
 */
package com.elrolio.sale.bean

import com.heaven7.adapter.ISelectable
import java.io.Serializable

/**
 *
 * 商品实体类
 */
data class Product(
        var ID: String? = null,
        var goodsid: String? = null,
        var title: String? = null,
        var d_title: String? = null,
        var s_title: String? = null,
        var pic: String? = null,
        var cid: String? = null,
        var org_price: String? = null,
        var price: String? = null,
        var degree: String? = null,
        var istmall: String? = null,
        var sales_num: String? = null,
        var dsr: String? = null,
        var sellerid: String? = null,
        var commission_jihua: String? = null,
        var commission_queqiao: String? = null,
        var jihua_link: String? = null,
        var jihua_shenhe: String? = null,
        var introduce: String? = null,
        var quan_id: String? = null,
        var quan_price: String? = null,
        var quan_time: String? = null,
        var quan_surplus: String? = null,
        var quan_receive: String? = null,
        var quan_condition: String? = null,
        var quan_m_link: String? = null,
        var quan_link: String? = null,
        var istop100: String? = null,
        var isbrand: String? = null,
        var views: String? = null,
        var status: String? = null
) : ISelectable, Serializable
{
    // Declared outside the primary constructor, so equals, hashCode, toString and copy ignore it:
    // products differing only in selection compare equal, and copy() starts unselected.
    private var selected: Boolean = false

    // Only stores the flag; nothing is notified of the change.
    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    override fun isSelected(): Boolean {
        return  selected
    }
}
