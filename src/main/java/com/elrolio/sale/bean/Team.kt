/*
 * Holds a team member that can be serialized and marked as selected.
 */
package com.elrolio.sale.bean

import com.heaven7.adapter.ISelectable

import java.io.Serializable

data class Team(
    var uid: String="",
    var small_avatar: String="",
    var large_avatar: String="",
    var name: String=""
):ISelectable,Serializable{
    /**
     * Declared in the body, so selected is left out of equals, hashCode, copy and toString.
     */
    private var selected: Boolean=false

    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    override fun isSelected(): Boolean {
        return selected
    }
}
