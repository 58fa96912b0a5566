/*
 * String keys naming data-monitoring plugins, kept as compile-time constants so callers compare
 * names without literals.
 */
package com.velberia.shiyou.omnisdk.core.config

/**
 * 数据监控渠道static名字
 */
object DataPluginName {
    const val REYUN = "reyun"
    const val THINKING = "thinking"
    const val WHALE = "whale"
    const val GDT = "gdt"
    const val GISM = "gism"
    const val APPLOG = "applog"
    const val KWAIMONITOR = "kwaimonitor"
    const val HIO = "hio"
}
