/*
 * Bundles the account, pay and function URL groups into one Parcelable value. The parcel holds no
 * field names, so writeToParcel and CREATOR must handle the three groups in the same order:
 * account, then pay, then function.
 */
package com.velberia.shiyou.omnisdk.core.manager

import android.os.Parcel
import android.os.Parcelable

data class SDKUrl(
    val account: AccountUrl,
    val pay: PayUrl,
    val function: FunctionUrl
): Parcelable {

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<SDKUrl> {
            // Reads the groups back in the order writeToParcel wrote them; reordering either side
            // would hand one group's bytes to another group's reader.
            override fun createFromParcel(source: Parcel) = SDKUrl(
                account = AccountUrl.CREATOR.createFromParcel(source),
                pay = PayUrl.CREATOR.createFromParcel(source),
                function = FunctionUrl.CREATOR.createFromParcel(source)
            )

            override fun newArray(size: Int) = arrayOfNulls<SDKUrl>(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        account.writeToParcel(out, flags)
        pay.writeToParcel(out, flags)
        function.writeToParcel(out, flags)
    }
}
