/*
 * Immutable event with an int code, an optional payload and two nullable ints defaulting to 0.
 */
package com.elrolio.sale.base

data class BaseEvent (val msgWhat: Int, val obj: Any? = null, val arg1: Int? = 0 , val arg2: Int? = 0)
