package com.velberia.shiyou.omnisdk.core.bus.inline

import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenStateAtLeast
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.bus.BUS_TAG
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield

class EventWrapper(
	val hostClass: String,
	val flow: FlowWrapper<Any>,
	val callback: (Any, Any) -> Unit
) {
	var host: Any? = null
		private set
	private var owner: LifecycleOwner? = null
	private var job: Job? = null
	
	fun <T : Any> post(data: T, delay: Long = 0) {
		// With a lifecycle owner, a delayed post is dropped if the owner is destroyed before it
		// fires.
		val scope = owner?.lifecycleScope ?: GlobalScope
		scope.launch {
			delay(delay)
			flow.emit(data)
		}
	}
	
	fun register(host: Any) {
		this.host = host
		if (host is LifecycleOwner) {
			owner = host
		}
		val scope = owner
		job = if (scope != null) {
			scope.lifecycleScope.launch {
				// Deliver events only while the owner is at least STARTED
				owner?.lifecycle?.whenStateAtLeast(Lifecycle.State.STARTED) {
					flow.flow.collect {
						callback(host, it)
					}
				}
			}
		} else {
			// Undispatched, so the collector is subscribed before register returns: the flow keeps
			// no past events, and one posted right after registering would otherwise be lost.
			GlobalScope.launch(start = CoroutineStart.UNDISPATCHED) {
				flow.flow.collect {
					// A sticky value replayed at once is handed to the bus's threads like any other,
					// not run on the registering thread.
					yield()
					callback(host, it)
				}
			}
		}
		// This runs on cancel or owner destruction. Clearing host and owner makes isRegistered
		// drop this wrapper and stops holding the host.
		job?.invokeOnCompletion {
			this@EventWrapper.host = null
			this@EventWrapper.owner = null
			job = null
		}
	}
	
	fun unregister() {
		if (DEBUG_MODE) {
			Log.d("OmniSDK=> $BUS_TAG", "unregister : ${host?.javaClass?.name} from : ${flow.event}")
		}
		// Cancelling runs the completion handler set in register.
		job?.cancel()
	}
	
	override fun toString() = "EventWrapper(flow=$flow, host=$host)"
	
}
