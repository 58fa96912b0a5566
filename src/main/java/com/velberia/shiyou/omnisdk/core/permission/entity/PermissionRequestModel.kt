package com.velberia.shiyou.omnisdk.core.permission.entity

import com.google.gson.annotations.SerializedName

/**
 * 权限请求
 *
 * @property permissions 权限列表
 * @property showDialog 是否显示请求权限的Dialog，默认false
 * @property timeLimit 限时给予权限的时长
 */
data class PermissionRequestModel(
    @SerializedName("showDialog")
    val showDialog: Boolean = false,
    @SerializedName("timeLimit")
    val timeLimit: Int = -1,
    @SerializedName("permissions")
    val permissions: List<PermissionModel> = emptyList(),
)
