/*
 * A process-wide event bus. post pushes a BaseEvent to all current subscribers, and toObserverable
 * subscribers see only events posted after they subscribe.
 */
package com.elrolio.sale.module

import com.elrolio.sale.base.BaseEvent

import rx.Observable
import rx.subjects.PublishSubject
import rx.subjects.SerializedSubject

object RxBus {

    /**
     * SerializedSubject lets post be called from several threads without breaking the subject's
     * contract.
     */
    private val bus = SerializedSubject<BaseEvent, BaseEvent>(PublishSubject.create<BaseEvent>())

    fun post(event: BaseEvent) {
        bus.onNext(event)
    }

    fun toObserverable(): Observable<BaseEvent> {
        return bus
    }
}
