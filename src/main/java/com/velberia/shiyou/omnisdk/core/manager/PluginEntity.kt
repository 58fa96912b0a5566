package com.velberia.shiyou.omnisdk.core.manager

import androidx.annotation.Keep

/**
 * 插件实体类
 * @property plugin_name String
 * @property class_name String
 * @property description String
 * @property artifactId String
 * @property version String
 * @constructor
 */
data class PluginEntity(
    @Keep
    val plugin_name: String,
    @Keep
    val is_account: Boolean,
    @Keep
    val account_type: Int,
    @Keep
    val class_name: String,
    @Keep
    val description: String,
    @Keep
    val artifactId: String,
    @Keep
    val version: String
)
