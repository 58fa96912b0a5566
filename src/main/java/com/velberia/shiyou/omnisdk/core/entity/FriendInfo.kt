/*
 * Friend entry that Gson fills from the JSON key named in each SerializedName: an id, a nickname,
 * and an image URL with its width and height.
 */
package com.velberia.shiyou.omnisdk.core.entity

import com.google.gson.annotations.SerializedName

data class FriendInfo(
    @SerializedName("id")
    val id: String,
    @SerializedName("imageUrl")
    val imageUrl: String,
    @SerializedName("width")
    val width: Int,
    @SerializedName("height")
    val height: Int,
    @SerializedName("nickName")
    val nickName: String
)
