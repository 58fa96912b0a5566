package com.velberia.shiyou.omnisdk.core.entity

import com.google.gson.annotations.SerializedName
import com.velberia.shiyou.omnisdk.basic.build.SDK_VERSION

/**
 * data event
 *
 * @property event 事件
 * @property orderId 订单id
 * @property orderStatus 订单状态
 * @property timestamp 当前时间戳
 * @property detail 其他参数
 */
data class DataEvent(
    @SerializedName("event")
    val event: String,
    @SerializedName("uid")
    var uid: String,
    @SerializedName("order_id")
    val orderId: String,
    @SerializedName("order_status")
    var orderStatus: String,
    @SerializedName("sdk_version")
    val sdkVersion: String,
    @SerializedName("timestamp")
    val timestamp: Long,
    @SerializedName("detail")
    var detail: Map<String, String>,
) {
    // 使用当前 SDK 版本号的构造函数
    constructor(
        event: String,
        uid: String,
        orderId: String,
        orderStatus: String,
        timestamp: Long,
        detail: Map<String, String>,
    ) : this(
        event, uid, orderId, orderStatus, SDK_VERSION, timestamp, detail
    )
}
