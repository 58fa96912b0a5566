package com.velberia.shiyou.omnisdk.api.entity

import com.google.gson.annotations.SerializedName

/**
 * @Desc 浏览器分享参数
 */
data class BrowserShareParam(
    @SerializedName("platform")
    val platform: String,
    @SerializedName("share_type")
    val shareType: Int,
    @SerializedName("image_type")
    val imageType: Int,
    @SerializedName("image_uri")
    val imageUri: Int,
    @SerializedName("title")
    val title: String,
    @SerializedName("content")
    val content: String,
    @SerializedName("url")
    val url: String
)
