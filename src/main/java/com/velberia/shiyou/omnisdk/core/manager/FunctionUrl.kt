/*
 * Carries three URL strings through an Android Parcel; writeToParcel and createFromParcel must
 * keep the same field order.
 */
package com.velberia.shiyou.omnisdk.core.manager

import android.os.Parcel
import android.os.Parcelable

data class FunctionUrl(
    val channelParams: String,
    val crash: String,
    val dataSwitch: String,
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<FunctionUrl> {
        /**
         * Reads channelParams, crash and dataSwitch in that order; !! throws if the parcel holds a
         * null string.
         */
        override fun createFromParcel(parcel: Parcel) =
            FunctionUrl(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)

        override fun newArray(size: Int): Array<FunctionUrl?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(channelParams)
        out.writeString(crash)
        out.writeString(dataSwitch)
    }
}
