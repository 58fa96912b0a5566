/*
 * Builds User objects, starting either from blank defaults or from a copy of an existing User.
 * Data from a login response, user info or a freshly logged-in User can be merged in before build
 * turns the current fields into a User. The merge methods mostly share one rule: a field is
 * replaced only when the incoming value is non-blank or positive, so partial responses keep
 * earlier values. isNew is the main exception, and updateUser also always sets authUserId, type
 * and isLatest.
 */
package com.velberia.shiyou.omnisdk.plugin.account.utils

import com.velberia.shiyou.omnisdk.basic.toJson
import com.velberia.shiyou.omnisdk.basic.toMap
import com.velberia.shiyou.omnisdk.core.entity.LoginResult
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.core.entity.UserInfo

internal class UserBuilder {
    var authUserId: String
    var cpUid: String
    var type: Int
    var isLatest: Boolean
    var tokenId: String
    var tokenCreateTimestamp: Long
    var tokenExpireTimestamp: Long
    var isNew: Boolean
    var showName: String
    var email: String
    var password: String
    var phone: String
    var extJson: String
    var verifySign: String
    var verifyTimestamp: Long

    @JvmOverloads
    constructor(
        type: Int = 0
    ) {
        this.authUserId = ""
        this.cpUid = ""
        this.type = type
        this.isLatest = true
        this.tokenId = ""
        this.tokenCreateTimestamp = 0
        this.tokenExpireTimestamp = 0
        this.isNew = false
        this.showName = ""
        this.email = ""
        this.password = ""
        this.phone = ""
        this.extJson = ""
        this.verifySign = ""
        this.verifyTimestamp = 0
    }

    /**
     * Copies every field of user except isLatest, which keeps the true set by the delegated
     * constructor.
     */
    constructor(user: User) : this(
        user.type
    ) {
        this.authUserId = user.authUserId
        this.cpUid = user.cpUid
        this.tokenId = user.tokenId
        this.tokenCreateTimestamp = user.tokenCreateTimestamp
        this.tokenExpireTimestamp = user.tokenExpireTimestamp
        this.isNew = user.isNew
        this.showName = user.showName
        this.email = user.email
        this.password = user.password
        this.phone = user.phone
        this.extJson = user.extJson
        this.verifySign = user.verifySign
        this.verifyTimestamp = user.verifyTimestamp
    }

    /**
     * Arguments are positional, so their order must match User's constructor parameters exactly.
     */
    fun build(): User =
        User(
            authUserId,
            cpUid,
            type,
            isLatest,
            tokenId,
            tokenCreateTimestamp,
            tokenExpireTimestamp,
            isNew,
            showName,
            email,
            password,
            phone,
            extJson,
            verifySign,
            verifyTimestamp
        )

    /**
     * A null accessToken or null userInfo skips that part. For example, a token with createTime 0
     * keeps the existing tokenCreateTimestamp.
     */
    fun populatedWithLoginResult(loginResult: LoginResult) {
        val token = loginResult.accessToken
        token?.let {
            if (token.uid.isBlank().not())
                this.authUserId = token.uid
            if (token.id.isBlank().not())
                this.tokenId = token.id
            if (token.createTime > 0)
                this.tokenCreateTimestamp = token.createTime
            if (token.expireTime > 0)
                this.tokenExpireTimestamp = token.expireTime
            // Unlike the other token fields, newUser is copied unconditionally, so a false in the
            // response clears an earlier true.
            this.isNew = token.newUser
            if (token.verifySign.isBlank().not())
                this.verifySign = token.verifySign
            if (token.verifyTimestamp > 0)
                this.verifyTimestamp = token.verifyTimestamp
        }
        val userInfo = loginResult.userInfo
        userInfo?.let {
            populatedWithUserInfo(userInfo)
        }
    }

    fun populatedWithUserInfo(userInfo: UserInfo) {
        if (userInfo.cpUid.isBlank().not())
            this.cpUid = userInfo.cpUid
        if (userInfo.showName.isBlank().not())
            this.showName = userInfo.showName
        if (userInfo.phone.isBlank().not())
            this.phone = userInfo.phone
        // extData is written under the key user_ext_data inside extJson, and other keys already
        // present are kept. A String is stored as is, while any other value is stored as its
        // toJson form.
        userInfo.extData?.let {
            var extMap = mutableMapOf<String, Any?>()
            // A blank extJson, or one for which toMap returns null, starts from an empty map, so
            // unreadable existing content is discarded.
            if (this.extJson.isBlank())
                extMap = mutableMapOf()
            else {
                val map = this.extJson.toMap()
                if (map == null) {
                    extMap = mutableMapOf()
                } else {
                    extMap = map.toMutableMap()
                }
            }
            // For example, if extJson already has key a, the map written back by toJson holds both
            // a and user_ext_data.
            extMap["user_ext_data"] =
                if (it is String) it else it.toJson()
            this.extJson = extMap.toJson()
        }
    }

    /**
     * Merges a User that has just logged in. authUserId and type are taken as they are, and the
     * account is marked latest and not new. The remaining fields follow the non-blank or positive
     * rule.
     */
    fun updateUser(loggedInUser: User) {
        this.authUserId = loggedInUser.authUserId
        this.isNew = false
        this.isLatest = true
        this.type = loggedInUser.type
        if (loggedInUser.cpUid.isBlank().not())
            this.cpUid = loggedInUser.cpUid
        if (loggedInUser.tokenId.isBlank().not())
            this.tokenId = loggedInUser.tokenId
        if (loggedInUser.tokenCreateTimestamp > 0)
            this.tokenCreateTimestamp = loggedInUser.tokenCreateTimestamp
        if (loggedInUser.tokenExpireTimestamp > 0)
            this.tokenExpireTimestamp = loggedInUser.tokenExpireTimestamp
        if (loggedInUser.showName.isBlank().not())
            this.showName = loggedInUser.showName
        if (loggedInUser.email.isBlank().not())
            this.email = loggedInUser.email
        if (loggedInUser.password.isBlank().not())
            this.password = loggedInUser.password
        if (loggedInUser.phone.isBlank().not())
            this.phone = loggedInUser.phone
        // extJson is replaced whole here rather than merged key by key as in
        // populatedWithUserInfo.
        if (loggedInUser.extJson.isBlank().not())
            this.extJson = loggedInUser.extJson
        if (loggedInUser.verifySign.isBlank().not())
            this.verifySign = loggedInUser.verifySign
        if (loggedInUser.verifyTimestamp > 0)
            this.verifyTimestamp = loggedInUser.verifyTimestamp

    }
}
