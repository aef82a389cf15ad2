package com.evrario.lib.eventbus

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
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
		private val eventType: Class<*> = eventTypeOf(subscriber.javaClass) ?: EventBean::class.java

		@Subscribe
		fun onEvent(eventBean: EventBean) {
			if (eventType.isInstance(eventBean)) {
				@Suppress("UNCHECKED_CAST")
				(subscriber as EventSubscriber<EventBean>).onEvent(eventBean)
			}
		}

		// The T of EventSubscriber<T> as declared by the subscriber's class, a superclass or an
		// interface they extend, following the type arguments each passes on to its own supertypes.
		private fun eventTypeOf(type: Type, bound: Map<Type, Type> = emptyMap()): Class<*>? {
			val args = (type as? ParameterizedType)?.actualTypeArguments?.map { bound[it] ?: it } ?: emptyList()
			val clazz = (if (type is ParameterizedType) type.rawType else type) as? Class<*> ?: return null
			if (clazz == EventSubscriber::class.java) return args.firstOrNull() as? Class<*>
			val next = clazz.typeParameters.zip(args).toMap<Type, Type>()
			return (listOfNotNull(clazz.genericSuperclass) + clazz.genericInterfaces).firstNotNullOfOrNull { eventTypeOf(it, next) }
		}
	}
}
