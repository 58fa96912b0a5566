package com.velberia.shiyou.omnisdk.core.bus.inline

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Fills the bus's handler table: runs api.bus.FlowBusMethods.initialize(), looked up by name
 * because core is built before the api layer. The table is the process's, so it is filled once,
 * as AccountBusEventManager fills its own; a second fill would deliver every event twice.
 */
class Initializer {

    private val initialized = AtomicBoolean()

    fun initialize() {
        if (!initialized.compareAndSet(false, true)) return
        val methods = Class.forName("com.velberia.shiyou.omnisdk.api.bus.FlowBusMethods")
        methods.getMethod("initialize").invoke(methods.getField("INSTANCE").get(null))
    }
}
