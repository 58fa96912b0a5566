/*
 * Builds User entities for each login path through UserBuilder, applying the login result or user
 * info just before build, and adds checks on a stored User. On the CN platform, channel users take
 * their token from the channel map's auth_token. The certification is also copied into that map
 * before it is serialized to extJson. canSilentTokenLogin decides whether a saved token can be
 * reused.
 */
package com.velberia.shiyou.omnisdk.plugin.account.utils

import android.util.Log
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.toJson
import com.velberia.shiyou.omnisdk.basic.toSecretContent
import com.velberia.shiyou.omnisdk.core.entity.LoginResult
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.core.entity.UserInfo
import com.velberia.shiyou.omnisdk.plugin.account.OmniLoginType

private const val TAG = "UserUtil# "


fun buildChannelUserWithLoginResult(type: Int, channelUserInfo: MutableMap<String, Any?>, loginResult: LoginResult): User {
    return UserBuilder(type).run {
        if (ConfigUtil.isCnPlatform) {
            // A missing auth_token yields an empty tokenId rather than null.
            tokenId = channelUserInfo["auth_token"]?.toString() ?: ""
            if (DEBUG_MODE) {
                Log.i("OmniSDK=> $TAG", "tokenId(auth_token) = $tokenId")
            }
            loginResult.certification?.let { certification ->
                if (DEBUG_MODE) {
                    Log.i("OmniSDK=> $TAG", "certification = $certification")
                }
                // This writes into the caller's map and must run before the map is serialized into
                // extJson.
                channelUserInfo["certification"] = certification // channel user info 里带上
            }
        }

        extJson = channelUserInfo.toJson()

        populatedWithLoginResult(loginResult)
        build()
    }
}

fun buildEmailUserWithLoginResult(accountEmail: String, accountPassword: String, loginResult: LoginResult): User {
    // 2: 邮箱账号类型
    return UserBuilder(OmniLoginType.EMAIL).run {
        this.email = accountEmail
        // The password is kept in the form toSecretContent returns, not as given.
        this.password = accountPassword.toSecretContent()
        populatedWithLoginResult(loginResult)
        build()
    }
}

fun buildGuestUserWithLoginResult(type: Int, loginResult: LoginResult): User {
    return UserBuilder(type).run {
        populatedWithLoginResult(loginResult)
        build()
    }
}

fun buildSilentUserWithUserInfo(user: User, userInfo: UserInfo): User {
    // Starts from every field of the existing user, then overlays userInfo.
    return UserBuilder(user).run {
        populatedWithUserInfo(userInfo)
        build()
    }
}


/**
 * The receiver may be null and then gives false; tokenExpireTimestamp is in seconds, so an expiry
 * of 1000 becomes 1000000 ms, which is already past, and the result is false.
 */
fun User?.canSilentTokenLogin() =
    !(this == null
            || this.authUserId.isBlank()
            || this.tokenId.isBlank()
            || this.tokenCreateTimestamp <= 0
            || this.tokenExpireTimestamp <= 0
            || (this.tokenExpireTimestamp * 1000) <= System.currentTimeMillis())



// 1: 游客账号类型
fun User.isGuestUser(): Boolean = this.type == OmniLoginType.GUEST
fun User.isNotGuestUser(): Boolean = !isGuestUser()
