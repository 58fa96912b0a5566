/*
 * Posting helpers on OmniBus for account events. Each one wraps a single FlowBus.post keyed by an
 * AccountEventType, so a receiver of that type must cast the payload to what its helper sends. The
 * events are grouped by the prefixes Api, Channel and Project. Failures pack the result type with
 * SDK and channel code-message pairs into an AccountResult, while cancels and logouts send a bare
 * value.
 */
package com.velberia.shiyou.omnisdk.core.bus.entity

import com.velberia.shiyou.omnisdk.core.bus.FlowBus
import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.entity.User

/**
 * The kick-out outcome is posted as a plain Boolean, not wrapped in an AccountResult.
 */
fun OmniBus.postAccountApiKickedOutSuccess(kickedOut: Boolean) =
    FlowBus.post(AccountEventType.ApiKickedOutSuccess, kickedOut)

/**
 * ApiSuccess carries only the result type, so receivers get no user or channel data with it.
 */
fun OmniBus.postAccountApiSuccess(accountResultType: AccountResult.Type) =
    FlowBus.post(AccountEventType.ApiSuccess, accountResultType)

/**
 * Each event carries its own payload type: Boolean for logout and kick-out, AccountResult.Type for
 * cancel and ApiSuccess, AccountResult otherwise.
 */
fun OmniBus.postAccountApiFailure(
    accountResultType: AccountResult.Type,
    sdkResult: Pair<Int, String>,
    channelResult: Pair<Int, String>
) =
    FlowBus.post(
        AccountEventType.ApiFailure, AccountResult(
            accountResultType, sdkResult, channelResult
        )
    )

/**
 * Empty maps are sent when no login or bind data is given, never null.
 */
fun OmniBus.postAccountChannelSuccess(
    accountResultType: AccountResult.Type,
    loginData: Map<String, Any?> = mapOf(),
    bindData: Map<String, Any?> = mapOf(),
) =
    FlowBus.post(
        AccountEventType.ChannelSuccess,
        @Suppress("UNCHECKED_CAST")
        AccountResult(
            accountResultType,
            channelLoginData = loginData as Map<String, Any>,
            channelBindData = bindData as Map<String, Any>
        )
    )

/**
 * Without a channel result, the failure is reported as OmniResponseCode.unspecified.
 */
fun OmniBus.postAccountChannelFailure(
    accountResultType: AccountResult.Type,
    channelResult: Pair<Int, String> = OmniResponseCode.unspecified
) =
    FlowBus.post(
        AccountEventType.ChannelFailure, AccountResult(accountResultType, channelResult = channelResult)
    )

/**
 * Only the result type is sent, so a channel cancel carries no codes or messages.
 */
fun OmniBus.postAccountChannelCancel(accountResultType: AccountResult.Type) =
    FlowBus.post(AccountEventType.ChannelCancel, accountResultType)

/**
 * Called with no argument, this posts false.
 */
fun OmniBus.postAccountChannelLogout(logout: Boolean = false) =
    FlowBus.post(AccountEventType.ChannelLogout, logout)

/**
 * user defaults to null, so a ProjectSuccess receiver must handle an AccountResult without a User.
 */
fun OmniBus.postAccountProjectSuccess(
    accountResultType: AccountResult.Type,
    user: User? = null
) =
    FlowBus.post(
        AccountEventType.ProjectSuccess,
        AccountResult(
            accountResultType,
            user = user
        )
    )

/**
 * A null channelResult becomes OmniResponseCode.unspecified, so receivers always get a non-null
 * pair.
 */
fun OmniBus.postAccountProjectFailure(
    accountResultType: AccountResult.Type,
    sdkResult: Pair<Int, String>,
    channelResult: Pair<Int, String>?
) =
    FlowBus.post(
        AccountEventType.ProjectFailure,
        AccountResult(accountResultType, sdkResult, channelResult ?: OmniResponseCode.unspecified)
    )

/**
 * Like the channel cancel, this posts the bare result type.
 */
fun OmniBus.postAccountProjectCancel(accountResultType: AccountResult.Type) =
    FlowBus.post(AccountEventType.ProjectCancel, accountResultType)

/**
 * There is no default here, so every caller states the logout flag.
 */
fun OmniBus.postAccountProjectChannelLogout(logout: Boolean) =
    FlowBus.post(AccountEventType.ProjectChannelLogout, logout)
