/*
 * Converts the public api package's entities, enums and callbacks to the core and project types,
 * and converts core orders back to api orders. Data objects are copied field by field, and enums
 * map to the constant of the same name. Callbacks are wrapped in anonymous objects that pass each
 * call and its arguments straight on to the api callback. All functions are top-level and keep no
 * state, so they can be called in any order.
 */
package com.velberia.shiyou.omnisdk.api

import com.velberia.shiyou.omnisdk.api.callback.AdLoadCallback
import com.velberia.shiyou.omnisdk.api.callback.AdShowCallback
import com.velberia.shiyou.omnisdk.api.callback.EmulatorCallback
import com.velberia.shiyou.omnisdk.api.callback.ExitCallback
import com.velberia.shiyou.omnisdk.api.callback.InitNotifier
import com.velberia.shiyou.omnisdk.api.callback.Permission2Callback
import com.velberia.shiyou.omnisdk.api.callback.ResponseCallback
import com.velberia.shiyou.omnisdk.api.callback.ResultCallback
import com.velberia.shiyou.omnisdk.api.entity.InitParams
import com.velberia.shiyou.omnisdk.api.entity.Order
import com.velberia.shiyou.omnisdk.api.entity.PayInfo
import com.velberia.shiyou.omnisdk.api.entity.Product
import com.velberia.shiyou.omnisdk.api.entity.RoleInfo
import com.velberia.shiyou.omnisdk.api.entity.ShareImageType
import com.velberia.shiyou.omnisdk.api.entity.ShareParam
import com.velberia.shiyou.omnisdk.api.entity.ShareType
import com.velberia.shiyou.omnisdk.api.entity.SkuType
import com.velberia.shiyou.omnisdk.basic.TimeUtils
import com.velberia.shiyou.omnisdk.core.callback.inner.AdLoadCallback as CoreAdLoadCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.AdShowCallback as CoreAdShowCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback as CoreResponseCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.ResultCallback as CoreResultCallback
import com.velberia.shiyou.omnisdk.core.entity.InitParams as CoreInitParams
import com.velberia.shiyou.omnisdk.core.entity.Order as CoreOrder
import com.velberia.shiyou.omnisdk.core.entity.PayInfo as CorePayInfo
import com.velberia.shiyou.omnisdk.core.entity.Product as CoreProduct
import com.velberia.shiyou.omnisdk.core.entity.RoleInfo as CoreRoleInfo
import com.velberia.shiyou.omnisdk.core.entity.ShareImageType as CoreShareImageType
import com.velberia.shiyou.omnisdk.core.entity.ShareParam as CoreShareParam
import com.velberia.shiyou.omnisdk.core.entity.ShareType as CoreShareType
import com.velberia.shiyou.omnisdk.core.entity.SkuType as CoreSkuType
import com.velberia.shiyou.omnisdk.project.callback.EmulatorCallback as ProjectEmulatorCallback
import com.velberia.shiyou.omnisdk.project.callback.ExitCallback as ProjectExitCallback
import com.velberia.shiyou.omnisdk.project.callback.InitNotifier as ProjectInitNotifier
import com.velberia.shiyou.omnisdk.project.callback.PermissionCallback

/**
 * Builds a new mutable map in which each value is replaced by its toString() result, so {"level":
 * 3, "vip": true} becomes {"level": "3", "vip": "true"}. A null or empty receiver gives an empty
 * map rather than null, and the caller owns the returned map and may change it.
 */
fun Map<String, Any>?.toStringValueMap(): MutableMap<String, String> {
    val result = mutableMapOf<String, String>()
    this?.let {
        if (it.isNotEmpty()) {
            for ((k, v) in it) {
                result[k] = v.toString()
            }
        }
    }
    return result
}

/**
 * Converts in the opposite direction from the other entity converters, core to api. A null core
 * order becomes an Order with three empty strings, so callers always get a non-null result.
 */
fun convert(order: CoreOrder?): Order {
    order ?: return Order("", "", "")
    return Order(
        orderId = order.orderId,
        gameTradeNo = order.gameTradeNo,
        extJson = order.extJson,
    )
}

/**
 * Only the debug flag and environment are carried over to the core parameters.
 */
fun convert(initParams: InitParams): CoreInitParams {
    return CoreInitParams(initParams.debug, initParams.environment)
}

/**
 * The core product is built with positional arguments, so their order must match the CoreProduct
 * constructor exactly, and moving a field there means moving it here. The time-based substitute
 * applies only to the first argument. The twelfth argument passes product.gameTradeNo unchanged,
 * so an empty trade number reaches the core object once as a millisecond timestamp string and once
 * as "". The sku type goes through the enum converter below.
 */
fun convert(product: Product): CoreProduct {
    return CoreProduct(
        // an empty trade number is replaced by the current time
        product.gameTradeNo.ifEmpty { TimeUtils.currentTimeMillis.toString() },
        convert(product.skuType),
        product.productId,
        product.productName,
        product.productDesc,
        product.productPrice,
        product.payAmount,
        product.currency,
        product.serverId,
        product.roleId,
        product.gameTradeNo,
        product.gameCallbackUrl,
        product.extJson,
        product.zoneId,
        product.roleName,
        product.roleLevel,
        product.roleVipLevel,
    )
}

/**
 * Named arguments tie each value to its core field regardless of constructor order. Every value,
 * including platTradeNo and additionalParams, is copied without checks or defaults.
 */
fun convert(payInfo: PayInfo): CorePayInfo {
    return CorePayInfo(
        uid = payInfo.uid,
        productId = payInfo.productId,
        productName = payInfo.productName,
        productDesc = payInfo.productDesc,
        productUnit = payInfo.productUnit,
        productUnitPrice = payInfo.productUnitPrice,
        productQuantity = payInfo.productQuantity,
        totalAmount = payInfo.totalAmount,
        payAmount = payInfo.payAmount,
        currencyName = payInfo.currencyName,
        roleId = payInfo.roleId,
        roleName = payInfo.roleName,
        roleLevel = payInfo.roleLevel,
        roleVipLevel = payInfo.roleVipLevel,
        serverId = payInfo.serverId,
        zoneId = payInfo.zoneId,
        partyName = payInfo.partyName,
        virtualCurrencyBalance = payInfo.virtualCurrencyBalance,
        customInfo = payInfo.customInfo,
        gameTradeNo = payInfo.gameTradeNo,
        paymentTypeName = payInfo.paymentTypeName,
        additionalParams = payInfo.additionalParams,
        platTradeNo = payInfo.platTradeNo
    )
}

/**
 * Copies every role field by name into the core role, with no defaults or validation, so empty or
 * zero values pass through as given.
 */
fun convert(roleInfo: RoleInfo): CoreRoleInfo {
    return CoreRoleInfo(
        uid = roleInfo.uid,
        roleId = roleInfo.roleId,
        roleLevel = roleInfo.roleLevel,
        roleName = roleInfo.roleName,
        roleType = roleInfo.roleType,
        roleVipLevel = roleInfo.roleVipLevel,
        roleFigure = roleInfo.roleFigure,
        roleCreateTime = roleInfo.roleCreateTime,
        serverId = roleInfo.serverId,
        serverName = roleInfo.serverName,
        zoneId = roleInfo.zoneId,
        zoneName = roleInfo.zoneName,
        accountAgeInGame = roleInfo.accountAgeInGame,
        ageInGame = roleInfo.ageInGame,
        balance = roleInfo.balance,
        gender = roleInfo.gender,
        partyName = roleInfo.partyName,
        ext = roleInfo.ext
    )
}

/**
 * The share type and image type go through the enum converters below. Title, description, link and
 * image URI are copied as they are.
 */
fun convert(shareParam: ShareParam): CoreShareParam {
    return CoreShareParam(
        type = convert(shareParam.type),
        title = shareParam.title,
        description = shareParam.description,
        link = shareParam.link,
        imageType = convert(shareParam.imageType),
        imageUri = shareParam.imageUri
    )
}

/**
 * The when has no else branch, so adding a constant to the api SkuType stops compilation until a
 * mapping is added here.
 */
fun convert(skuType: SkuType): CoreSkuType {
    return when (skuType) {
        SkuType.INAPP -> CoreSkuType.INAPP
        SkuType.SUBS -> CoreSkuType.SUBS
    }
}

/**
 * Each of the four image types maps to the core constant of the same name, and the exhaustive when
 * forces a new constant to be mapped.
 */
fun convert(imageType: ShareImageType): CoreShareImageType {
    return when (imageType) {
        ShareImageType.LOCAL -> CoreShareImageType.LOCAL
        ShareImageType.NETWORK -> CoreShareImageType.NETWORK
        ShareImageType.SCREENSHOT -> CoreShareImageType.SCREENSHOT
        ShareImageType.NO -> CoreShareImageType.NO
    }
}

/**
 * Link, group link and image share types map one to one, and a new api constant cannot compile
 * without a branch here.
 */
fun convert(shareType: ShareType): CoreShareType {
    return when (shareType) {
        ShareType.LINK -> CoreShareType.LINK
        ShareType.GROUP_LINK -> CoreShareType.GROUP_LINK
        ShareType.IMAGE -> CoreShareType.IMAGE
    }
}

/**
 * Failure codes are passed through without conversion, so both callback layers share the same Pair
 * type.
 */
fun convert(callback: ResponseCallback): CoreResponseCallback {
    // The wrapper keeps a reference to the api callback and calls it once for each core event.
    return object : CoreResponseCallback {
        override fun onSuccess() {
            callback.onSuccess()
        }

        override fun onFailure(responseCode: Pair<Int, String>) {
            callback.onFailure(responseCode)
        }
    }
}

/**
 * The result JSON string is handed on without parsing or checking.
 */
fun convert(callback: ResultCallback): CoreResultCallback {
    return object : CoreResultCallback {
        override fun onSuccess(resultJson: String) {
            callback.onSuccess(resultJson)
        }

        override fun onFailure(responseCode: Pair<Int, String>) {
            callback.onFailure(responseCode)
        }
    }
}

/**
 * The exit flag reaches the api callback unchanged, whether it is true or false.
 */
fun convert(callback: ExitCallback): ProjectExitCallback {
    return object : ProjectExitCallback {
        override fun onExit(exit: Boolean) {
            callback.onExit(exit)
        }
    }
}

/**
 * Both outcomes forward the ad id, so a listener can tell loads apart when several are pending.
 * The success path also carries the ad source.
 */
fun convert(callback: AdLoadCallback): CoreAdLoadCallback {
    return object : CoreAdLoadCallback {
        override fun onLoadSucceed(adId: String, adSource: String) {
            callback.onLoadSucceed(adId, adSource)
        }

        override fun onLoadFailed(adId: String, responseCode: Pair<Int, String>) {
            callback.onLoadFailed(adId, responseCode)
        }
    }
}

/**
 * Each of the six core ad events calls the matching api method with the same arguments, including
 * the reward type string in onHaveRewarded.
 */
fun convert(callback: AdShowCallback): CoreAdShowCallback {
    return object : CoreAdShowCallback {
        override fun onShownSucceed(adId: String, adSource: String) {
            callback.onShownSucceed(adId, adSource)
        }

        override fun onShowFailed(adId: String, responseCode: Pair<Int, String>) {
            callback.onShowFailed(adId, responseCode)
        }

        override fun onClicked(adId: String, adSource: String) {
            callback.onClicked(adId, adSource)
        }

        override fun onClosed(adId: String, adSource: String) {
            callback.onClosed(adId, adSource)
        }

        override fun onHaveRewarded(adId: String, adSource: String, type: String) {
            callback.onHaveRewarded(adId, adSource, type)
        }

        override fun onLeaveActivity(adId: String, adSource: String) {
            callback.onLeaveActivity(adId, adSource)
        }
    }
}

/**
 * Accepts a null callback but always returns a non-null wrapper, so the project side can call
 * onEmulator without checking for null.
 */
fun convert(callback: EmulatorCallback?): ProjectEmulatorCallback {
    return object : ProjectEmulatorCallback {
        override fun onEmulator(emulatorInfo: String) {
            // When no api callback was given, the emulator info is silently dropped.
            callback?.onEmulator(emulatorInfo)
        }
    }
}

/**
 * Adapts the api Permission2Callback to the project PermissionCallback. The JSON result string is
 * forwarded as is.
 */
fun convert(callback: Permission2Callback): PermissionCallback {
    return object : PermissionCallback {
        override fun onResult(jsonString: String) {
            callback.onResult(jsonString)
        }
    }
}

/**
 * Success and failure are forwarded one to one. The failure message string is passed on unchanged.
 */
fun convert(notifier: InitNotifier): ProjectInitNotifier {
    return object : ProjectInitNotifier {
        override fun onSuccess() {
            notifier.onSuccess()
        }

        override fun onFailure(message: String) {
            notifier.onFailure(message)
        }
    }
}
