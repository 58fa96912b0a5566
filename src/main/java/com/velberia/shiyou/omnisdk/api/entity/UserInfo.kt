package com.velberia.shiyou.omnisdk.api.entity

import com.google.gson.annotations.SerializedName

/**
 * 包描述：sdk 用户相关数据类
 */
data class UserInfo(
    // 官方 open id
    @SerializedName("uid")
    val uid: String,
    // 渠道 uid
    @SerializedName("cpUid")
    val cpUid: String,
    // 渠道类型
    @SerializedName("type")
    val type: Int,
    // 官方 token
    @SerializedName("token")
    val tokenId: String,
    // 渠道昵称
    @SerializedName("showName")
    val showName: String,
    // 防沉迷验证信息
    @SerializedName("certification")
    val certification: String,
    // 是否需要转移
    @SerializedName("isRelated")
    val isRelated: Boolean,
    // 额外信息
    @SerializedName("ext")
    val extData: Any?,
    // 可选， 若用户有 4399 账号则会返回二次验证防破解的信息
    @SerializedName("verifySign")
    val verifySign: String?,
    // 可选， 若用户有 4399 账号则会返回二次验证防破解的信息，时间戳
    @SerializedName("verifyTimestamp")
    val verifyTimestamp: Long,
)
