package com.velberia.shiyou.omnisdk.core.plugin

import com.velberia.shiyou.omnisdk.core.interfaces.IAccount
import com.velberia.shiyou.omnisdk.core.interfaces.IPay
import com.velberia.shiyou.omnisdk.core.interfaces.IShare
import com.velberia.shiyou.omnisdk.core.interfaces.ISocial
import com.velberia.shiyou.omnisdk.core.interfaces.ISupported

/**
 * Base of every plugin loaded by PluginManager (by class name, through the no-arg constructor).
 */
abstract class Plugin : IPlugin, IAccount, ISocial, IShare, IPay, ISupported
