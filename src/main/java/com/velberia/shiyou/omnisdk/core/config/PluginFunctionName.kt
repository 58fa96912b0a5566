package com.velberia.shiyou.omnisdk.core.config

/**
 * Plugin functions asked about through isSupported(name).
 */
enum class PluginFunctionName {
    LOGIN,
}
