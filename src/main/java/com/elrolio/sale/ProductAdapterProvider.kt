/*
 * Builds a ProductAdapter over the fragment's productList with the item_product layout.
 */
package com.elrolio.sale

internal class ProductAdapterProvider(val fragment : HomeChildFragment) : Function0<ProductAdapter> {
    override fun invoke(): ProductAdapter {
        return ProductAdapter(this,
                R.layout.item_product,
                fragment.productList)
    }


}
