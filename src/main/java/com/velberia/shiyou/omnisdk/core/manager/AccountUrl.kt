/*
 * Holds thirteen account-service URL strings and lets them cross process or component boundaries
 * through an Android Parcel. writeToParcel writes the fields in declaration order.
 * CREATOR.createFromParcel reads them back in that same order, so any field added, removed or
 * moved must change both lists together.
 */
package com.velberia.shiyou.omnisdk.core.manager

import android.os.Parcel
import android.os.Parcelable

data class AccountUrl(
    val deviceUniqueId: String,
    val deviceBoundState: String,
    val guestLogin: String,
    val userInfo: String,
    val emailAccountReg: String,
    val emailAccountLogin: String,
    val channelAccountLogin: String,
    val getVerificationCode: String,
    val checkVerificationCode: String,
    val resetPassword: String,
    val bindEmailAccount: String,
    val bindThirdPartyAccount: String,
    val logout: String,
) : Parcelable {
    /**
     * 只配置渠道登录和账号登出地址，其余为空
     */
    constructor(channelAccountLoginUrl: String, accountLogoutUrl: String) : this(
        deviceUniqueId = "", deviceBoundState = "", guestLogin = "", userInfo = "",
        emailAccountReg = "", emailAccountLogin = "",
        channelAccountLogin = channelAccountLoginUrl,
        getVerificationCode = "", checkVerificationCode = "", resetPassword = "",
        bindEmailAccount = "", bindThirdPartyAccount = "", logout = accountLogoutUrl
    )

    companion object CREATOR : Parcelable.Creator<AccountUrl> {
        // Arguments are positional: the nth readString fills the nth constructor parameter. A swap
        // here silently mixes URLs, and a null read throws NullPointerException through !!.
        override fun createFromParcel(parcel: Parcel) = AccountUrl(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
        )

        // Gives the Parcelable framework an array of the requested size with every slot null.
        override fun newArray(size: Int): Array<AccountUrl?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * 0 means no contents need special handling, such as file descriptors.
     */
    override fun describeContents() = 0

    /**
     * flags is not used; every field is written as a plain string in declaration order, matching
     * createFromParcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(deviceUniqueId)
        out.writeString(deviceBoundState)
        out.writeString(guestLogin)
        out.writeString(userInfo)
        out.writeString(emailAccountReg)
        out.writeString(emailAccountLogin)
        out.writeString(channelAccountLogin)
        out.writeString(getVerificationCode)
        out.writeString(checkVerificationCode)
        out.writeString(resetPassword)
        out.writeString(bindEmailAccount)
        out.writeString(bindThirdPartyAccount)
        out.writeString(logout)
    }
}
