package com.velberia.shiyou.omnisdk.core.permission.entity

import com.google.gson.annotations.SerializedName

/**
 * Keys are pinned by SerializedName; any dialog may be absent, leaving it null.
 */
data class PermissionModel(

    @SerializedName("group")
    val group: List<String> = emptyList(),

    @SerializedName("applyDialog")
    val applyDialog: PermissionRationaleModel?,

    @SerializedName("specialDialog")
    val specialDialog: PermissionRationaleModel?,

    @SerializedName("guideDialog")
    val guideDialog: PermissionRationaleModel?
)
