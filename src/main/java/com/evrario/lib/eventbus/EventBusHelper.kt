package com.evrario.lib.eventbus

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.lang.reflect.ParameterizedType
import java.util.IdentityHashMap

object EventBusHelper {

	/**
	 * EventBus only finds @Subscribe methods declared in a subscriber's classes, never in its
	 * interfaces, so an EventSubscriber is registered through an adapter that hands it the events of
	 * its own type.
	 */
	private val adapters = IdentityHashMap<Any, SubscriberAdapter>()

	fun register(subscriber: Any) {
		if (subscriber is EventSubscriber<*>) {
			val adapter = synchronized(adapters) {
				if (adapters.containsKey(subscriber)) return
				SubscriberAdapter(subscriber).also { adapters[subscriber] = it }
			}
			EventBus.getDefault().register(adapter)
			return
		}
		EventBus.getDefault().register(subscriber)
	}

	fun unregister(subscriber: Any) {
		if (subscriber is EventSubscriber<*>) {
			synchronized(adapters) { adapters.remove(subscriber) }?.let { EventBus.getDefault().unregister(it) }
			return
		}
		EventBus.getDefault().unregister(subscriber)
	}

	fun <T : EventBean> post(type: T) {
		EventBus.getDefault().post(type)
	}

	class SubscriberAdapter(private val subscriber: EventSubscriber<*>) {
		private val eventType: Class<*> = eventTypeOf(subscriber.javaClass)

		@Subscribe
		fun onEvent(eventBean: EventBean) {
			if (eventType.isInstance(eventBean)) {
				@Suppress("UNCHECKED_CAST")
				(subscriber as EventSubscriber<EventBean>).onEvent(eventBean)
			}
		}

		// The T of EventSubscriber<T> as declared by the subscriber's class or a superclass.
		private fun eventTypeOf(clazz: Class<*>): Class<*> {
			var c: Class<*>? = clazz
			while (c != null) {
				c.genericInterfaces.forEach { type ->
					if (type is ParameterizedType && type.rawType == EventSubscriber::class.java) {
						(type.actualTypeArguments[0] as? Class<*>)?.let { return it }
					}
				}
				c = c.superclass
			}
			return EventBean::class.java
		}
	}
}
