/*
 * Room row for a purchasable item together with the game's order context, such as server, role,
 * trade number and callback. It is also Parcelable so it can travel in an Intent or Bundle. The
 * parcel constructor reads the fields in exactly the order writeToParcel writes them. A mismatch
 * in order or type shifts every later field.
 */
package com.velberia.shiyou.omnisdk.core.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 商品表；列与顺序同 MIGRATION_4_5 的 `product` 表，zoneId 至 roleVipLevel 可为空
 */
@Entity(tableName = "product")
data class Product(
    @PrimaryKey
    val id: String,             // 主键
    val skuType: SkuType,       // 商品类型
    val productId: String,
    val productName: String,
    val productDesc: String,    // 商品描述
    val productPrice: Double,   // 金额
    val payAmount: Double,      // 支付价格
    val currency: String,       // 货币单位
    val serverId: String,       // 区服id
    val roleId: String,         // 角色id
    val gameTradeNo: String,    // 游戏订单
    val gameCallbackUrl: String, // 回调
    val extJson: String,        // 扩展json
    val zoneId: String?,        // 分区id
    val roleName: String?,      // 角色名
    val roleLevel: String?,     // 角色等级
    val roleVipLevel: String?,  // 角色vip等级
) : Parcelable {

    /**
     * readString() returns null for a written null. For the non-nullable fields, .toString() turns
     * that into the text "null", while the last four fields keep null. SkuType.valueOf throws
     * IllegalArgumentException on a name that is not a constant.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString().toString(),
        SkuType.valueOf(parcel.readString().toString()),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Keep this order in step with the parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        // skuType goes over by name so that SkuType.valueOf in the parcel constructor can read it
        // back.
        parcel.writeString(skuType.name)
        parcel.writeString(productId)
        parcel.writeString(productName)
        parcel.writeString(productDesc)
        // The two prices are doubles and are read back with readDouble in the same two slots.
        parcel.writeDouble(productPrice)
        parcel.writeDouble(payAmount)
        parcel.writeString(currency)
        parcel.writeString(serverId)
        parcel.writeString(roleId)
        parcel.writeString(gameTradeNo)
        parcel.writeString(gameCallbackUrl)
        parcel.writeString(extJson)
        // writeString accepts null, so the four nullable fields round-trip as null.
        parcel.writeString(zoneId)
        parcel.writeString(roleName)
        parcel.writeString(roleLevel)
        parcel.writeString(roleVipLevel)
    }

    /**
     * 0 means no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives Product the static CREATOR field that Android looks up
     * when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<Product> {
        override fun createFromParcel(parcel: Parcel): Product {
            return Product(parcel)
        }

        /**
         * Parcel calls this to size typed arrays of Product before filling them.
         */
        override fun newArray(size: Int): Array<Product?> {
            return arrayOfNulls(size)
        }
    }
}
