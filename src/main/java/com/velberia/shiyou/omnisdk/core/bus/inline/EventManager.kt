/*
 * Keeps one shared list of subscriptions; add reuses any earlier flow with the same event name,
 * ignoring the new sticky and paramType, and lookups filter by event, host class or host.
 */
package com.velberia.shiyou.omnisdk.core.bus.inline

import kotlinx.coroutines.flow.MutableSharedFlow

object EventManager {
	
	private val eventList = mutableListOf<EventWrapper>()
	
	fun add(hostClass: String, event: String, paramType: String, sticky: Boolean = false, callback: (host: Any, data: Any) -> Unit) {
		// Events with the same name share one flow; sticky flows replay the last value
		val flowWrapper = eventList.firstOrNull { it.flow.event == event }?.flow ?: FlowWrapper(event, paramType,
			MutableSharedFlow(
				replay = if (sticky) 1 else 0,
				extraBufferCapacity = Int.MAX_VALUE
			)
		)
		// The new wrapper has no host until EventWrapper.register is called on it.
		EventWrapper(hostClass, flowWrapper, callback).apply {
			eventList.add(this)
		}
	}
	
	fun get(event: String) = eventList.firstOrNull { it.flow.event == event }
	
	fun getEventList(hostClass: String) = eventList.filter { it.hostClass == hostClass }
	
	/**
	 * host is null before register and reset when its job completes, so those entries never match
	 * here.
	 */
	fun isRegistered(host: Any) = eventList.any { it.host == host }
	
	fun getEventList(host: Any) = eventList.filter { it.host == host }
}
