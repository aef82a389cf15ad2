/*
 * Checks that EventBusHelper delivers a posted event only to subscribers whose declared event type
 * matches it, and that unregister stops delivery. It also checks that the type is still found when
 * a subscriber gets it through a generic abstract base class instead of implementing
 * EventSubscriber<Ping> directly.
 */
package com.evrario.lib.eventbus

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventBusHelperTest {

    class Ping(val n: Int) : EventBean
    class Other : EventBean

    class PingSubscriber : EventSubscriber<Ping> {
        val received = mutableListOf<Int>()
        override fun handleEvent(item: Ping) {
            received.add(item.n)
        }
    }

    abstract class Recording<T : EventBean> : EventSubscriber<T> {
        val received = mutableListOf<T>()
        override fun handleEvent(item: T) {
            received.add(item)
        }
    }

    class PingRecording : Recording<Ping>()

    @Test
    fun postReachesARegisteredSubscriberOfThatEventTypeOnly() {
        val subscriber = PingSubscriber()
        EventBusHelper.register(subscriber)
        EventBusHelper.post(Ping(1))
        EventBusHelper.post(Other())
        EventBusHelper.unregister(subscriber)
        /**
         * Posted after unregister, so Ping(2) must not appear in received.
         */
        EventBusHelper.post(Ping(2))
        assertEquals(listOf(1), subscriber.received)

        // The event type is declared through a generic base class.
        val inherited = PingRecording()
        /**
         * PingRecording declares no handleEvent of its own, so the bus has to resolve T = Ping
         * from the superclass's type argument. Other must be skipped here as well.
         */
        EventBusHelper.register(inherited)
        EventBusHelper.post(Other())
        EventBusHelper.post(Ping(3))
        EventBusHelper.unregister(inherited)
        assertEquals(listOf(3), inherited.received.map { it.n })
    }
}
