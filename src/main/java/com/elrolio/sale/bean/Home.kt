/*
 * Models a home screen response, where status and error flags wrap one DataBean whose nullable
 * fields hold single banners, banner lists, category entries and top products. Category entries
 * implement ISelectable, so each one can carry its own selected flag.
 */
package com.elrolio.sale.bean

import com.heaven7.adapter.ISelectable
import java.io.Serializable

data class Home(var data: DataBean? = null,
                var isError: Boolean= false,
                var status: Int=0) {

    data class DataBean(var MODULE_TOPIC_1: Banner? = null,
                       var MODULE_TOPIC_2: Banner? = null,
                       var MODULE_BANNER_1: Banner? = null,
                       var MODULE_BANNER_2: Banner? = null,
                       var MODULE_HDP: List<Banner>? = null,
                       var MODULE_BRAND: List<Banner>? = null,
                       var MODULE_CATEGORY: List<MODULECATEGORYBean>? = null,
                       var MODULE_TOP100: List<Product>? = null ){

        /**
         * Each entry pairs a category name and id with one optional Product.
         */
        data class MODULECATEGORYBean (var cname: String? = null,
                                       var cid: Int = 0,
                                       var item: Product?=null): ISelectable,Serializable{
            // Selection state is kept outside the data-class equality
            private var selected: Boolean = false

            /**
             * copy() rebuilds only from constructor values, so a copied entry starts unselected.
             */
            override fun setSelected(selected: Boolean) {
                this.selected = selected
            }

            override fun isSelected(): Boolean = selected
        }
    }
}
