package com.evrario.lib.eventbus

import org.greenrobot.eventbus.EventBus

object EventBusHelper {

	fun register(subscriber: Any) {
		EventBus.getDefault().register(subscriber)
	}

	fun unregister(subscriber: Any) {
		EventBus.getDefault().unregister(subscriber)
	}

	fun <T : EventBean> post(type: T) {
		EventBus.getDefault().post(type)
	}
}
