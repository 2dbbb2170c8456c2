/*
 * Adapts an RxJava 1 Subscriber to a SubscriberOnNextListener, passing the start, the first item
 * and any error on to the listener. Completion is ignored.
 */
package com.elrolio.sale.module

import rx.Subscriber

class MySubscriber<T>(val subscriberOnNextListener: SubscriberOnNextListener<T>) : Subscriber<T>() {

    override fun onStart() {
        super.onStart()
        subscriberOnNextListener.onStart()
    }

    override fun onCompleted() {

    }

    override fun onError(e: Throwable?) {
        subscriberOnNextListener.onError(e as Throwable)
    }

    /**
     * The subscriber unsubscribes after the first item, so an Observable that emits several values
     * reaches the listener only once.
     */
    override fun onNext(t: T) {
        subscriberOnNextListener.Next(t)
        if (!isUnsubscribed()) {
            unsubscribe()
        }

    }


}
