/*
 * Describes one banner entry: nullable string fields plus a nested list of Product items. It
 * implements the adapter library's ISelectable so a list can mark it selected, and is Serializable
 * so it can be passed whole.
 */
package com.elrolio.sale.bean

import com.google.gson.annotations.SerializedName
import com.heaven7.adapter.ISelectable
import java.io.Serializable

/**
 * Gson reads and writes the gotoX property under the JSON key goto.
 */
data class Banner(var ID: String?=null,
                  var keyindex: String?=null,
                  var title: String?=null,
                  var thumb: String?=null,
                  var type: String?=null,
                  @SerializedName("goto")
                  var gotoX: String ?=null,
                  var size: String?=null,
                  var introduce: String?=null,
                  var total: String?=null,
                  var addtime: String?=null,
                  var edittime: String?=null,
                  var status: String?=null,
                  var items: List<Product>?=null): ISelectable,Serializable{
    /**
     * Selection sits outside the primary constructor, so equals, hashCode and copy ignore it and a
     * copy always starts unselected.
     */
    private var selected: Boolean =false

    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    override fun isSelected(): Boolean {
        return selected
    }
}
