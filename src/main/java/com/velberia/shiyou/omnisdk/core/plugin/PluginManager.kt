/*
 * Keeps one process-wide registry of plugins that are built by reflection from a list of plugin
 * entities. load creates each entity's class and stores it by plugin name. It also sorts each
 * plugin into the general, account and data collections by its runtime type. The getters only read
 * this state, so they return empty or null until load has run.
 */
package com.velberia.shiyou.omnisdk.core.plugin

import com.blankj.utilcode.util.ReflectUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.manager.PluginEntity

class PluginManager private constructor() {
    companion object {
        @JvmField
        val instance = SingletonHolder.holder

        @JvmStatic
        fun getInstance() = instance

        private const val TAG = "PluginManager# "
    }

    object SingletonHolder {
        val holder = PluginManager()
    }

    private var pluginModels: List<PluginEntity>? = null
    private val pluginMap = mutableMapOf<String, Plugin>()
    private var dataPlugins: MutableList<DataPlugin>? = null
    val generalPlugins = mutableListOf<GeneralPlugin>()
    /**
     * Kept in insertion order. It holds only general plugins whose entity is flagged as an account
     * with account_type above zero; for example, type 2 stores name -> (2, plugin).
     */
    val accountPlugins = linkedMapOf<String, Pair<Int, GeneralPlugin>>()

    val allPluginModels: List<PluginEntity>
        get() = pluginModels ?: emptyList()

    fun getPlugin(pluginName: String): Plugin? {
        return pluginMap[pluginName]
    }

    fun getDataPlugins(): MutableList<DataPlugin>? {
        return dataPlugins
    }

    fun getAllPlugin(): MutableMap<String, Plugin> {
        return pluginMap
    }

    internal fun load(pluginEntity: List<PluginEntity>) {
        pluginModels = pluginEntity
        // A later entity with the same plugin_name replaces the map entries, but the general and
        // data lists still keep both instances.
        pluginEntity.forEach {
            // Without an explicit class name, fall back to the conventional plugin entry class
            val className = if (it.class_name.isNullOrEmpty()) {
                "com.velberia.shiyou.omnisdk.plugin.${it.plugin_name}.OmniPlugin"
            } else {
                it.class_name
            }
            try {
                // The class needs a no-argument constructor. If the class can't be found or built,
                // that entity is skipped, its trace is printed only in debug mode, and the
                // remaining entities still load.
                ReflectUtils.reflect(className).newInstance().get<Plugin>().let { plugin ->
                    pluginMap[it.plugin_name] = plugin
                    if (plugin is GeneralPlugin) {
                        generalPlugins.add(plugin)
                        if (it.is_account && it.account_type > 0) {
                            accountPlugins[it.plugin_name] = it.account_type to plugin
                        }
                    }
                    if (plugin is DataPlugin) {
                        // Created on first use, so getDataPlugins stays null when no loaded plugin
                        // is a DataPlugin.
                        if (dataPlugins == null) {
                            dataPlugins = mutableListOf()
                        }
                        dataPlugins?.add(plugin)
                    }
                }
            } catch (e: ClassNotFoundException) {
                if (DEBUG_MODE) e.printStackTrace()
            } catch (e: Exception) {
                if (DEBUG_MODE) e.printStackTrace()
            }
        }
    }

}
