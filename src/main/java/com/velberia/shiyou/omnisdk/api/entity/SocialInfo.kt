/*
 * Profile of a social account, mapped by Gson with JSON keys fixed through SerializedName.
 */
package com.velberia.shiyou.omnisdk.api.entity

import com.google.gson.annotations.SerializedName

/**
 * All properties are non-null and have no defaults; width and height are Ints.
 */
data class SocialInfo(
    @SerializedName("id") val id: String,//用户ID
    @SerializedName("nickName") val nickName: String,//用户昵称
    @SerializedName("gender") val gender: String,//性别
    @SerializedName("imageUrl") val imageUrl: String,//头像
    @SerializedName("width") val width: Int,//头像宽度
    @SerializedName("height") val height: Int//头像高度
)
