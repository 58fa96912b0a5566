package com.velberia.shiyou.omnisdk.core.permission.entity

import com.google.gson.annotations.SerializedName

/**
 * Each key is pinned by SerializedName, so renaming a property keeps its JSON key.
 */
data class PermissionRationaleModel(

    @SerializedName("title")
    val title: String,

    @SerializedName("rationale")
    val rationale: String,

    @SerializedName("ok")
    val ok: String,

    @SerializedName("cancel")
    val cancel: String,
)
