/*
 * Order row stored by Room in order_table with orderId as its key, and also Parcelable so it can
 * be passed through Android Parcels.
 */
package com.velberia.shiyou.omnisdk.core.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "order_table")
data class Order(
    @PrimaryKey
    val orderId: String,    /// 计费订单id
    val gameTradeNo: String, /// 游戏内订单id
    val extJson: String,    /// 额外
) : Parcelable {
    /**
     * Reads the three strings in the same order writeToParcel writes them; toString turns a null
     * read into the text null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderId)
        parcel.writeString(gameTradeNo)
        parcel.writeString(extJson)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * CREATOR is the Parcelable.Creator that Android looks up to rebuild Orders and arrays of
     * them.
     */
    companion object CREATOR : Parcelable.Creator<Order> {
        override fun createFromParcel(parcel: Parcel): Order {
            return Order(parcel)
        }

        override fun newArray(size: Int): Array<Order?> {
            return arrayOfNulls(size)
        }
    }
}
