/*
 * Wires named bus events to concrete callbacks by registering handlers with EventManager, one for
 * each pair of subscriber class name and event name. Each registration also names the payload's
 * type, and the SdkProject and PermissionManager ones pass a trailing true. Every handler casts
 * the subscriber it receives to the registered class and the payload to the declared type, then
 * calls a single method. A payload of another type therefore fails with a ClassCastException. No
 * handler exists until initialize runs.
 */
package com.velberia.shiyou.omnisdk.api.bus

import android.util.Log
import androidx.annotation.Keep
import com.velberia.shiyou.omnisdk.api.OmniSDK
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.bus.entity.AccountResult
import com.velberia.shiyou.omnisdk.core.bus.entity.PayResult
import com.velberia.shiyou.omnisdk.core.bus.inline.EventManager
import com.velberia.shiyou.omnisdk.core.manager.PermissionManager
import com.velberia.shiyou.omnisdk.project.SdkProject
import com.velberia.shiyou.omnisdk.project.manager.AccountManager
import com.velberia.shiyou.omnisdk.project.manager.OrderPayManager
import com.velberia.shiyou.omnisdk.project.ui.PayFragment

@Keep
object FlowBusMethods {

    /**
     * Makes no check against being run twice, so each call repeats every add below.
     */
    @Keep
    fun initialize() {
        // The log line is written only when DEBUG_MODE is true; registration happens either way.
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> FlowBusMethods", "initialize")
        }
        with(EventManager) {
            // The payload type is java.lang.Object and the handler ignores the data, so this event
            // carries nothing the subscriber uses.
            add(SdkProject::class.java.name, "project_init_success", "java.lang.Object", true) { subscriber: Any, _: Any? ->
                (subscriber as SdkProject).initSuccess()
            }
            // The payload must be a String, which is passed on to initFailure as the failure
            // message.
            add(SdkProject::class.java.name, "project_init_failure", String::class.java.name, true) { subscriber: Any, data: Any? ->
                val msg = data as String
                (subscriber as SdkProject).initFailure(msg)
            }
            // project_pay_success, project_pay_failure and project_pay_cancel are each registered
            // for both PayFragment and OrderPayManager, so one event name has handlers under two
            // subscriber class names.
            add(PayFragment::class.java.name, "project_pay_success", PayResult::class.java.name) { host: Any, data: Any? ->
                val fragment = host as PayFragment
                fragment.onSuccess(data as PayResult)
            }
            add(PayFragment::class.java.name, "project_pay_failure", PayResult::class.java.name) { host: Any, data: Any? ->
                val fragment = host as PayFragment
                fragment.onFailure(data as PayResult)
            }
            add(PayFragment::class.java.name, "project_pay_cancel", "java.lang.Object") { host: Any, _: Any? ->
                (host as PayFragment).onCancel()
            }
            // Only OrderPayManager registers the background success event.
            add(OrderPayManager::class.java.name, "project_pay_background_success", PayResult::class.java.name) { host: Any, data: Any? ->
                val manager = host as OrderPayManager
                manager.onBackgroundSuccess(data as PayResult)
            }
            add(OrderPayManager::class.java.name, "project_pay_success", PayResult::class.java.name) { host: Any, data: Any? ->
                val manager = host as OrderPayManager
                manager.onSuccess(data as PayResult)
            }
            add(OrderPayManager::class.java.name, "project_pay_failure", PayResult::class.java.name) { host: Any, data: Any? ->
                val manager = host as OrderPayManager
                manager.onFailure(data as PayResult)
            }
            add(OrderPayManager::class.java.name, "project_pay_cancel", "java.lang.Object") { host: Any, _: Any? ->
                (host as OrderPayManager).onCancel()
            }
            // Success unpacks the AccountResult into its type and user, while failure below
            // forwards type, sdkResult and channelResult.
            add(AccountManager::class.java.name, "project_account_success", AccountResult::class.java.name) { subscriber: Any, data: Any? ->
                val result = data as AccountResult
                (subscriber as AccountManager).onSuccess(result.type, result.user)
            }
            add(AccountManager::class.java.name, "project_account_failure", AccountResult::class.java.name) { subscriber: Any, data: Any? ->
                val result = data as AccountResult
                (subscriber as AccountManager).onFailure(result.type, result.sdkResult, result.channelResult)
            }
            // Cancel carries only an AccountResult.Type rather than a whole AccountResult, so the
            // registered type name is the nested Type class.
            add(AccountManager::class.java.name, "project_account_cancel", AccountResult.Type::class.java.name) { subscriber: Any, data: Any? ->
                val type = data as AccountResult.Type
                (subscriber as AccountManager).onCancel(type)
            }
            // In Kotlin, Boolean::class.java is the primitive boolean class, so the type name
            // registered here is boolean. The cast to Boolean then unboxes the payload into
            // forceLogout.
            add(AccountManager::class.java.name, "project_account_channel_logout", Boolean::class.java.name) { subscriber: Any, data: Any? ->
                val forceLogout = data as Boolean
                (subscriber as AccountManager).onChannelAccountLogout(forceLogout)
            }
            // OmniSDK receives the api_ prefixed pay events, which are separate from the project_
            // events handled by PayFragment and OrderPayManager.
            add(OmniSDK::class.java.name, "api_pay_success", PayResult::class.java.name) { host: Any, data: Any? ->
                val sdk = host as OmniSDK
                sdk.onPaySuccess(data as PayResult)
            }
            add(OmniSDK::class.java.name, "api_pay_failure", PayResult::class.java.name) { host: Any, data: Any? ->
                val sdk = host as OmniSDK
                sdk.onPayFailure(data as PayResult)
            }
            // Unlike the project cancel events, api_pay_cancel carries a String, which is handed
            // to onPayCancel.
            add(OmniSDK::class.java.name, "api_pay_cancel", String::class.java.name) { host: Any, data: Any? ->
                val sdk = host as OmniSDK
                sdk.onPayCancel(data as String)
            }
            // At this level, account success passes on just the type, while account failure still
            // takes a whole AccountResult.
            add(OmniSDK::class.java.name, "api_account_success", AccountResult.Type::class.java.name) { subscriber: Any, data: Any? ->
                val type = data as AccountResult.Type
                (subscriber as OmniSDK).onAccountSuccess(type)
            }
            add(OmniSDK::class.java.name, "api_account_failure", AccountResult::class.java.name) { subscriber: Any, data: Any? ->
                val result = data as AccountResult
                (subscriber as OmniSDK).onAccountFailure(result.type, result.sdkResult, result.channelResult)
            }
            add(OmniSDK::class.java.name, "api_kicked_out_success", Boolean::class.java.name) { subscriber: Any, data: Any? ->
                val forceLogout = data as Boolean
                (subscriber as OmniSDK).onKickedOutSuccess(forceLogout)
            }
            // The permission result reaches SdkProject as api_permission_result and
            // PermissionManager as internal_permission_result, both with a String payload and the
            // true flag.
            add(SdkProject::class.java.name, "api_permission_result", String::class.java.name, true) { subscriber: Any, data: Any? ->
                val project = subscriber as SdkProject
                project.onPermissionResult(data as String)
            }
            add(PermissionManager::class.java.name, "internal_permission_result", String::class.java.name, true) { subscriber: Any, data: Any? ->
                val manager = subscriber as PermissionManager
                manager.onPermissionResult(data as String)
            }
        }
    }
}
