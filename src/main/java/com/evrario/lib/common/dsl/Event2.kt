/*
 * Closed set of events: one idle instance, a phone-number event and a two-value credentials event.
 */
package com.evrario.lib.common.dsl

sealed class Event2 {
    object Idle: Event2()
    class PhoneEvent(val phone: String): Event2()
    class Credentials protected constructor() : Event2() {
        var first: String? = null
            private set
        var second: String? = null
            private set
    }
}
