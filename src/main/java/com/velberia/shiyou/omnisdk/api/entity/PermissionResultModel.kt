package com.velberia.shiyou.omnisdk.api.entity

import com.google.gson.annotations.SerializedName

/**
 * 权限申请结果
 * @property allGranted 是否全部授权，值为true表示申请的权限全部授予成功。
 * @property grantedList 授权成功的权限列表
 * @property deniedList 未授权权限列表
 */
data class PermissionResultModel(
    @SerializedName("allGranted")
    val allGranted: Boolean,
    @SerializedName("deniedList")
    val deniedList: List<String>,
    @SerializedName("grantedList")
    val grantedList: List<String>
)
