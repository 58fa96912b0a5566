package com.velberia.shiyou.omnisdk.core.bus

/**
 * Given application event bus
 */
object OmniBus {

    /**
     * Initialize the event bus
     */
    fun init() = FlowBus.init()

    /**
     * Register an object to the event bus
     */
    fun register(subscriber: Any) = FlowBus.register(subscriber)

    /**
     * Unregister an object from the event bus
     */
    fun unregister(subscriber: Any) = FlowBus.unregister(subscriber)

}
