/*
 * Stores one account as a row of the Room table user, keyed by authUserId, with token times,
 * contact details and channel extension JSON. Room cannot use the primary constructor because it
 * is marked @Ignore, so it builds rows through the secondary one, which sets verifySign to empty
 * and verifyTimestamp to 0.
 */
package com.velberia.shiyou.omnisdk.core.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "user")
data class User @Ignore constructor(
    @PrimaryKey val authUserId: String,
    val cpUid: String = "",
    val type: Int = 0,
    val isLatest: Boolean= false, //最后登录的账号
    val tokenId: String = "",
    val tokenCreateTimestamp: Long = 0,
    val tokenExpireTimestamp: Long = 0,
    val isNew: Boolean = false, //是否新用户
    val showName: String = "",
    val email: String = "",
    val password: String = "",
    val phone: String = "",
    @ColumnInfo(name = "extChannelJson") val extJson: String = "", //渠道的扩展字段
    @Ignore val verifySign: String = "", //校验签名
    @Ignore val verifyTimestamp: Long = 0 //verifySign对应的时间戳
) {

    // Room 使用的构造函数，不含校验字段
    constructor(
        authUserId: String,
        cpUid: String,
        type: Int,
        isLatest: Boolean,
        tokenId: String,
        tokenCreateTimestamp: Long,
        tokenExpireTimestamp: Long,
        isNew: Boolean,
        showName: String,
        email: String,
        password: String,
        phone: String,
        extJson: String
    ) : this(authUserId, cpUid, type, isLatest, tokenId, tokenCreateTimestamp, tokenExpireTimestamp, isNew, showName, email, password, phone, extJson, "", 0L)
}
