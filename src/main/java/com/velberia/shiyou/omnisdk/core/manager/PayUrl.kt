/*
 * Carries three payment-related URL strings across Android component boundaries as a Parcelable.
 * writeToParcel writes order, channelPayNotify and saveChannelOrderId in that sequence, and
 * createFromParcel reads them back in the same sequence, so any added field must go in at the same
 * position in both.
 */
package com.velberia.shiyou.omnisdk.core.manager

import android.os.Parcel
import android.os.Parcelable

/**
 * 支付相关URL
 * @property order String
 * @property channelPayNotify String
 * @property saveChannelOrderId String
 * @constructor
 */
data class PayUrl(val order: String, val channelPayNotify: String, val saveChannelOrderId: String) :
    Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(order)
        out.writeString(channelPayNotify)
        out.writeString(saveChannelOrderId)
    }

    /**
     * Parcelable requires a static field named CREATOR, which the named companion object supplies.
     */
    companion object CREATOR : Parcelable.Creator<PayUrl> {
        override fun createFromParcel(parcel: Parcel): PayUrl {
            // The not-null assertions hold because the constructor only accepts non-null strings,
            // so writeToParcel never writes a null.
            return PayUrl(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<PayUrl?> {
            return arrayOfNulls(size)
        }
    }
}
