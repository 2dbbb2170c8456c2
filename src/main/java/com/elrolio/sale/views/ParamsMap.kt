package com.elrolio.sale.views

import java.util.TreeMap

/**
 * Request fields kept sorted by key; toString gives `key1=value1&key2=value2`, the text that is signed.
 */
class ParamsMap : TreeMap<String, String>() {
    override fun toString() = entries.joinToString("&") { "${it.key}=${it.value}" }
}
