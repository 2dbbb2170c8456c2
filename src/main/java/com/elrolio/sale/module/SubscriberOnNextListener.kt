/*
 * These are the callbacks that MySubscriber forwards: start, the delivered value, and errors.
 */
package com.elrolio.sale.module

interface SubscriberOnNextListener<in T> {

    fun onStart()

    fun Next(t: T)

    fun onError(e: Throwable)
}
