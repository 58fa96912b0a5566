package com.velberia.shiyou.omnisdk.core.bus

import com.velberia.shiyou.omnisdk.core.bus.inline.EventManager
import com.velberia.shiyou.omnisdk.core.bus.inline.Initializer

/**
 * Event bus tag
 */
const val BUS_TAG = "FlowBusTag"

/**
 * Given application event bus
 */
object FlowBus {

    private val mInitializer = Initializer()

    /**
     * Initialize the event bus
     */
    fun init() = mInitializer.initialize()

    /**
     * Register an object to the event bus
     */
    fun register(host: Any) {
        // Skips hosts already registered so their handlers are not attached twice.
        if (EventManager.isRegistered(host)) {
            return
        }
        // Events are looked up by the host's class name; a class with no events is left
        // unregistered.
        EventManager.getEventList(host::class.java.name).apply {
            if (isEmpty()) {
                return
            }
            forEach { it.register(host) }
        }
    }

    /**
     * Unregister an object from the event bus
     */
    fun unregister(host: Any) {
        EventManager.getEventList(host).listIterator().apply {
            while (hasNext()) {
                next().unregister()
            }
        }
    }

    /**
     * Post an object
     */
    fun <T : Any> post(event: String, data: T, delay: Long = 0L) {
        // Posting an event that has no entry drops the data.
        EventManager.get(event).run {
            if (this != null) {
                post(data, delay)
            }
        }
    }

    /**
     * Post an object without value
     */
    fun post(event: String, delay: Long = 0L) {
        // A fresh Any() stands in as the payload, so receivers must not read a value from it.
        val data = Any()
        EventManager.get(event).run {
            if (this != null) {
                post(data, delay)
            }
        }
    }

}
