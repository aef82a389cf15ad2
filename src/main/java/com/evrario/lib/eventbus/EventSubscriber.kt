/*
 * Receives events of type T; the default onEvent forwards each one to handleEvent.
 */
package com.evrario.lib.eventbus

import org.greenrobot.eventbus.Subscribe

interface EventSubscriber<T: EventBean> {
	@Subscribe
	fun onEvent(eventBean: T) {
		handleEvent(eventBean)
	}

	fun handleEvent(item: T)
}
