package com.velberia.shiyou.omnisdk.core.bus.inline

/**
 * Fills the bus's handler table: runs api.bus.FlowBusMethods.initialize(), looked up by name
 * because core is built before the api layer.
 */
class Initializer {

    fun initialize() {
        val methods = Class.forName("com.velberia.shiyou.omnisdk.api.bus.FlowBusMethods")
        methods.getMethod("initialize").invoke(methods.getField("INSTANCE").get(null))
    }
}
