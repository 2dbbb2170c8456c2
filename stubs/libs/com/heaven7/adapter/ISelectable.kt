// Stand-in for heaven7's ISelectable (com.heaven7.adapter).
package com.heaven7.adapter

interface ISelectable {
    fun setSelected(selected: Boolean)
    fun isSelected(): Boolean
}
