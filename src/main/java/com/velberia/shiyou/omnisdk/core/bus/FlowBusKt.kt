@file:JvmName("FlowBusKt")

package com.velberia.shiyou.omnisdk.core.bus

/**
 * Event bus tag
 */
const val BUS_TAG = "FlowBusTag"
