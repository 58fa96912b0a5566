package com.velberia.shiyou.omnisdk.core.manager

import androidx.annotation.Keep

/**
 * 应用实体类
 * @property package_name String
 * @property version String
 * @property plugin List<PluginEntity>
 * @property channel List<ChannelEntity>
 * @property project Any
 * @constructor
 */
data class ProjectModel(
    @Keep
    val package_name: String,
    @Keep
    val version: String,
    @Keep
    val support: String,
    @Keep
    val plugin: List<PluginEntity> = emptyList(),
    @Keep
    val channel: List<ChannelEntity> = emptyList(),
    @Keep
    val project: Any
)
