/*
 * Pairs a name with Int ID and iamge values that a list adapter can mark selected through
 * ISelectable.
 */
package com.elrolio.sale.bean

import com.heaven7.adapter.ISelectable
import java.io.Serializable

data class Category(var name: String?=null, var ID: Int?=0, var iamge: Int?=0):ISelectable,Serializable{
    /**
     * Declared outside the constructor, so selection never changes equality and is not carried
     * over by copy.
     */
    private var selected: Boolean =false

    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    override fun isSelected(): Boolean {
        return selected
    }
}
