/*
 * Helpers for the SDK's startup gate, privacy prompt, share-parameter parsing and payment order
 * flow. Share settings arrive as a map or string and are turned into a platform name plus a
 * ShareParam, with lenient type conversion and fallbacks instead of errors. Order-creation
 * parameters are collected through addParam, which drops null and empty values. The payment calls
 * post to the SDK server through HttpClient and parse an SGResult with Gson, and any failure
 * becomes null. Local trade rows are written as OPEN by insertTradeDao, moved to COMPLETE by
 * notifyServerDelivered on success, and DELIVERED rows are resent by workerNotifyDelivered.
 */
package com.velberia.shiyou.omnisdk.project

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.basic.AppUtils
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.network.HttpClient
import com.velberia.shiyou.omnisdk.basic.network.interceptor.RetryInterceptor
import com.velberia.shiyou.omnisdk.basic.network.service.ApiService
import com.velberia.shiyou.omnisdk.basic.toMap
import com.velberia.shiyou.omnisdk.basic.toPlainContent
import com.velberia.shiyou.omnisdk.core.channel.ChannelManager
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.db.orderTradeDao
import com.velberia.shiyou.omnisdk.core.db.updateTradeDao
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.OrderStatus
import com.velberia.shiyou.omnisdk.core.entity.OrderTrade
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.entity.ShareImageType
import com.velberia.shiyou.omnisdk.core.entity.ShareParam
import com.velberia.shiyou.omnisdk.core.entity.ShareType
import com.velberia.shiyou.omnisdk.core.entity.SupportPlatform
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.core.hasOmniPrivacy
import com.velberia.shiyou.omnisdk.core.isShowedPrivacyAgreement
import com.velberia.shiyou.omnisdk.core.manager.InitManager
import com.velberia.shiyou.omnisdk.core.manager.UrlManager
import com.velberia.shiyou.omnisdk.core.service.HttpProxy
import com.velberia.shiyou.omnisdk.core.service.UserAgentInterceptor
import com.velberia.shiyou.omnisdk.core.setShowPrivacyAgreement
import com.velberia.shiyou.omnisdk.project.ui.PrivacyDialogView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.Interceptor

import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * 安装的最先版本
 */
internal fun SharePreferenceUtils.getFirstInstalled(): String {
    // Falls back to an empty string when the key has never been written.
    return getString(firstInstalled, "")
}


/**
 * SharePreferenceUtils 存储版本
 */
internal fun SharePreferenceUtils.setFirstInstalled(version: String) {
    putString(firstInstalled, version)
}

/**
 * Key shared by the getter and setter above; renaming it makes existing installs read the fallback
 * again.
 */
private const val firstInstalled = "firstInstalled"

/**
 * 是否可以进行SDK相关初始化，目前SDK为展示隐私协议
 */
internal fun canInit(context: Context?): Boolean {
    if (DEBUG_MODE) {
        Log.d("OmniSDK=> SdkProject", "canInit, context: $context")
    }
    // A null context stops initialisation outright, before any preference is read.
    if (context == null) {
        return false
    }
    val isAgreePrivacy = SharePreferenceUtils.isShowedPrivacyAgreement(context)
    if (DEBUG_MODE) {
        Log.d("OmniSDK=> SdkProject", "canInit, isAgreePrivacy: $isAgreePrivacy")
    }

    // Initialisation goes ahead only when AppUtils.isInMainProcess accepts; the agreement flag is
    // passed along, so the outcome may depend on it.
    if (!AppUtils.isInMainProcess(context, isAgreePrivacy)) {
        return false
    }

    return true
}

internal fun showPrivacyAgreement(activity: Activity, block: () -> Unit) {
    // The dialog is shown only when the agreement has not been shown yet and the OMNI privacy text
    // exists; block is then handed to the dialog instead of being called here.
    if (!SharePreferenceUtils.isShowedPrivacyAgreement(activity) && SharePreferenceUtils.hasOmniPrivacy(activity)) {
        //隐私协议未展示，并且有OMNI SDK的隐私协议
        PrivacyDialogView(activity, block).show()
    } else {
        // Without the OMNI privacy text the agreement is marked as shown, so later
        // isShowedPrivacyAgreement checks report true and this dialog is never tried.
        if (!SharePreferenceUtils.hasOmniPrivacy(activity)) {
            //缺少OMNI SDK的隐私协议
            SharePreferenceUtils.setShowPrivacyAgreement(activity, true)
        }
        block()
    }
}

/**
 * Missing string keys become empty strings through anyToString, so the pair is always built even
 * from an empty map.
 */
internal fun Map<String, Any>.toPlatformAndShareParam(): Pair<String, ShareParam> {
    if (DEBUG_MODE) {
        Log.d("OmniSDK=> ParseShareParams", "$this")
    }
    val platform = this["platform"].anyToString()

    val shareType = try {
        // A missing share_type gives index 0 (the first ShareType); an index out of range, such as
        // 99, throws and falls back to LINK.
        ShareType.values()[this["share_type"].anyToInt()]
    } catch (e: Exception) {
        if (DEBUG_MODE) {
            e.printStackTrace()
        }
        ShareType.LINK
    }

    val title = this["title"].anyToString()
    val content = this["content"].anyToString()
    val url = this["url"].anyToString()
    val imageType = try {
        // Same rule as share_type: missing means index 0, out of range falls back to NO.
        ShareImageType.values()[this["image_type"].anyToInt()]
    } catch (e: Exception) {
        if (DEBUG_MODE) {
            e.printStackTrace()
        }
        ShareImageType.NO
    }
    val imageUri = this["image_uri"].anyToString()
    return Pair(
        platform, ShareParam(
            shareType, title, content, url, imageType,
            imageUri
        )
    )
}

internal fun String.toPlatformAndShareParam(): Pair<String, ShareParam> {
    // A null result from toMap is replaced by an empty map, so every field takes its default.
    return this.toMap().orEmpty().toPlatformAndShareParam()
}

/**
 * Unsupported types, Long among them, return defValue without throwing.
 */
internal fun Any?.anyToInt(defValue: Int = 0): Int {
    if (this == null) {
        return defValue
    }
    return try {
        // Floating values are truncated, so 2.9 gives 2; a String such as "3.0" throws
        // NumberFormatException and yields defValue.
        when (this) {
            is Int -> this
            is Double -> this.toInt()
            is Float -> this.toInt()
            is String -> this.toInt()
            is Boolean -> if (this) 1 else 0
            else -> defValue
        }
    } catch (e: Exception) {
        if (DEBUG_MODE) {
            e.printStackTrace()
        }
        defValue
    }
}

internal fun Any?.anyToString(default: String = ""): String {
    // Only null uses the default; any other value goes through toString, so a Double 1.0 becomes
    // "1.0".
    return this?.toString() ?: default
}

/**
 * Every value goes through addParam, so null or empty product and user fields are left out of the
 * request instead of being sent blank.
 */
internal fun MutableMap<String, Any>.buildCreateOrderParams(
    user: User,
    product: Product
) {
    addParam("uid", user.authUserId)
    addParam("cp_uid", user.cpUid)
    addParam("server_id", product.serverId)
    addParam("role_id", product.roleId)
    addParam("goods_id", product.productId)
    addParam("pay_description", product.productDesc)
    addParam("access_token", user.tokenId)
    addParam("notify_cp_url", product.gameCallbackUrl)
    addParam("cp_order_id", product.gameTradeNo)
    addParam("order_type", SDKInfo.getValue("payChannelCode"))

    addParam("type", "create-order")
    addParam("channel_app_id", SDKInfo.omniChannelAppId)

    addParam("zone_id", product.zoneId)
    addParam("role_name", product.roleName)
    addParam("role_level", product.roleLevel)
    addParam("role_vip_level", product.roleVipLevel)

    addParam("currency_name", product.currency)
    addParam("product_name", product.productName)

    // Quantity is the amount divided by the unit price, rounded up: 30 / 6 gives 5 and 31 / 6
    // gives 5.17, so 6. A zero price with a zero amount gives NaN, and roundToInt throws on NaN.
    addParam("product_quantity", ceil(product.payAmount / product.productPrice).roundToInt())
    addParam("product_unit_price", product.productPrice)
    addParam("total_amount", product.payAmount)
    // Total and paid amount are both the pay amount.
    addParam("paid_amount", product.payAmount)

    addParam("custom_info", product.extJson)

    // Added last, under the channel_ext_info key.
    addExtInfo(product)
}

internal fun isProductNotCorrect(product: Product): Boolean {
    // Returns true when any of these five fields is null or empty; price, amount and role details
    // are not checked.
    return product.productId.isNullOrEmpty() ||
            product.productDesc.isNullOrEmpty() ||
            product.serverId.isNullOrEmpty() ||
            product.roleId.isNullOrEmpty() ||
            product.gameTradeNo.isNullOrEmpty()
}

internal fun convert(gameTradeNo: String): Order {
    // Only the game trade number is filled; the other two fields are empty strings.
    return Order("", gameTradeNo, "")
}

internal suspend fun notifyServerChannelPayed(payResponse: Map<String, Any>): Boolean {
    // Unlike saveChannelOrderId, this request carries a RetryInterceptor ahead of the user-agent
    // interceptor.
    val interceptors = listOf(RetryInterceptor())
    val url = UrlManager.instance.sdkUrl.pay.channelPayNotify
    val params = HttpProxy.addDefault(payResponse)
    val client = HttpClient().newBuilder().url(url).params(params)
        .addInterceptors(interceptors + UserAgentInterceptor()).build()

    // Each failed step gives null: a thrown exception, a non-success HTTP response, an empty body
    // or a body Gson cannot parse.
    val response = runCatching {
        val apiService = client.buildRetrofit(client.buildClient(client.interceptors))
            .create(ApiService::class.java)
        val httpResponse = apiService.post(client.url, client.params)
        if (client.isResponseSuccess(httpResponse)) {
            val body = client.responseString(httpResponse)
            if (body != null) {
                try {
                    Gson().fromJson<SGResult<Any>>(body, object : TypeToken<SGResult<Any>>() {}.type)
                } catch (e: JsonParseException) {
                    if (DEBUG_MODE) {
                        e.printStackTrace()
                    }
                    null
                } catch (e: Exception) {
                    if (DEBUG_MODE) {
                        e.printStackTrace()
                    }
                    null
                }
            } else {
                null
            }
        } else {
            null
        }
    }.onFailure {
        if (DEBUG_MODE) {
            it.printStackTrace()
        }
    }.getOrNull()

    if (DEBUG_MODE) {
        Log.d("OmniSDK=> OrderPayManager", "response: $response")
    }
    // Counts as paid only when a result was parsed and its code is 0.
    return response != null && response.code == 0
}

internal suspend fun saveChannelOrderId(payResponse: Map<String, Any>): Boolean {
    // No retry interceptor; only the user-agent interceptor is added.
    val interceptors = emptyList<Interceptor>()
    val url = UrlManager.instance.sdkUrl.pay.saveChannelOrderId
    val params = HttpProxy.addDefault(payResponse)
    val client = HttpClient().newBuilder().url(url).params(params)
        .addInterceptors(interceptors + UserAgentInterceptor()).build()

    val response = runCatching {
        val apiService = client.buildRetrofit(client.buildClient(client.interceptors))
            .create(ApiService::class.java)
        val httpResponse = apiService.post(client.url, client.params)
        if (client.isResponseSuccess(httpResponse)) {
            val body = client.responseString(httpResponse)
            if (body != null) {
                try {
                    Gson().fromJson<SGResult<Any>>(body, object : TypeToken<SGResult<Any>>() {}.type)
                } catch (e: JsonParseException) {
                    if (DEBUG_MODE) {
                        e.printStackTrace()
                    }
                    null
                } catch (e: Exception) {
                    if (DEBUG_MODE) {
                        e.printStackTrace()
                    }
                    null
                }
            } else {
                null
            }
        } else {
            null
        }
    }.onFailure {
        if (DEBUG_MODE) {
            it.printStackTrace()
        }
    }.getOrNull()

    // Any parsed result counts as saved, whatever its code; only network, HTTP or parse failures
    // return false.
    return response != null
}

internal suspend fun insertTradeDao(activity: Activity, order: Order, product: Product) {
    // The row starts as OPEN with the action "create" and the SKU type stored as its ordinal.
    runCatching {
        val trade = OrderTrade(
            order.orderId,
            OrderStatus.OPEN.name,
            "create",
            product.skuType.ordinal,
            "",
            "",
            System.currentTimeMillis()
        )
        // A failed insert is only printed in debug mode, so the caller cannot tell whether the row
        // exists.
        activity.orderTradeDao().insert(trade)
    }.onFailure {
        if (DEBUG_MODE) {
            it.printStackTrace()
        }
    }
}

/**
 * 上报订单通道回调
 * 1: 上报SDK服务器
 */
internal suspend fun notifyServerDelivered(
    tag: String,
    context: Context,
    notifyJson: String,
    orderId: String
): Boolean = withContext(Dispatchers.IO) {
    // 已签名的数据直接上报，否则先解密
    val notifyContent =
        if (notifyJson.contains("signed_data")) notifyJson else notifyJson.toPlainContent()

    // A null result from toMap throws here, outside the runCatching below, so the exception
    // reaches the caller.
    val requestMap = notifyContent.toMap()!!
    val interceptors = listOf(RetryInterceptor())
    val url = UrlManager.instance.sdkUrl.pay.channelPayNotify
    val params = HttpProxy.addDefault(requestMap)
    val client = HttpClient().newBuilder().url(url).params(params)
        .addInterceptors(interceptors + UserAgentInterceptor()).build()

    val response = runCatching {
        val apiService = client.buildRetrofit(client.buildClient(client.interceptors))
            .create(ApiService::class.java)
        val httpResponse = apiService.post(client.url, client.params)
        if (client.isResponseSuccess(httpResponse)) {
            val body = client.responseString(httpResponse)
            if (body != null) {
                try {
                    Gson().fromJson<SGResult<Any>>(body, object : TypeToken<SGResult<Any>>() {}.type)
                } catch (e: JsonParseException) {
                    if (DEBUG_MODE) {
                        e.printStackTrace()
                    }
                    null
                } catch (e: Exception) {
                    if (DEBUG_MODE) {
                        e.printStackTrace()
                    }
                    null
                }
            } else {
                null
            }
        } else {
            null
        }
    }.onFailure {
        if (DEBUG_MODE) {
            it.printStackTrace()
        }
    }.getOrNull()

    if (DEBUG_MODE) {
        Log.d("OmniSDK=> $tag", "response: $response")
    }
    // The when is an expression, so it must list every SupportPlatform value. CN and XG accept the
    // string result "0", while EN and SG accept the numeric code 0.
    val responseOk = when (InitManager.instance.supportPlatform) {
        SupportPlatform.OMNI_CN, SupportPlatform.XG -> response?.result == "0"
        SupportPlatform.OMNI_EN, SupportPlatform.SG -> response?.code == 0
    }

    if (responseOk) {
        // Only on success does the row become COMPLETE, which takes it out of the DELIVERED set
        // that workerNotifyDelivered resends.
        context.updateTradeDao(orderId, OrderStatus.COMPLETE, OrderStatus.COMPLETE.name)
    }

    return@withContext responseOk
}

/**
 * 工作者在线上报已发货订单
 */
internal suspend fun workerNotifyDelivered(tag: String, context: Context) {
    // getAll and the filter run inside this outer runCatching, so a database failure ends the pass
    // with no trade sent.
    runCatching {
        // Only DELIVERED trades with a non-empty notifyJson are resent, one after another. A trade
        // whose notify text does not decrypt or parse is skipped; the trades after it still go.
        context.orderTradeDao().getAll()?.filter {
            it.orderStatus == OrderStatus.DELIVERED.name && it.notifyJson.isNotEmpty()
        }?.forEach { trade ->
            runCatching { notifyServerDelivered(tag, context, trade.notifyJson, trade.orderId) }
        }
    }.onFailure {
        if (DEBUG_MODE) {
            it.printStackTrace()
        }
    }
}

/**
 * 添加ext_info信息
 */
internal fun MutableMap<String, Any>.addExtInfo(product: Product) {
    // With no channel, or a null from the channel, addParam skips the value and channel_ext_info
    // is absent.
    val channelExt = ChannelManager.instance.channel?.getChannelPayExtInfo(product)
    addParam("channel_ext_info", channelExt)
}

/**
 * 添加参数，忽略 null 和空字符串
 */
internal fun MutableMap<String, Any>.addParam(name: String, value: Any?) {
    // Only null and the empty string are skipped; blank strings, zero and empty collections are
    // stored, replacing any earlier value under the same name.
    if (value != null) {
        if (value is String && value.isEmpty()) {
            return
        }
        put(name, value)
    }
}
