/*
 * Connects the generic plugin interface to AccountApi. Login, logout, switch and bind calls are
 * each passed to AccountApi together with a callback tagged with the matching AccountResult.Type.
 * That callback sends cancel, error and success outcomes to OmniBus. Create and destroy lifecycle
 * events reach AccountApi only after the base class has handled them.
 */
package com.velberia.shiyou.omnisdk.plugin.account

import android.app.Activity
import android.os.Bundle
import android.util.Log
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.entity.AccountResult
import com.velberia.shiyou.omnisdk.core.bus.entity.postAccountProjectCancel
import com.velberia.shiyou.omnisdk.core.bus.entity.postAccountProjectFailure
import com.velberia.shiyou.omnisdk.core.bus.entity.postAccountProjectSuccess
import com.velberia.shiyou.omnisdk.core.config.PluginFunctionName
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.core.plugin.GeneralPlugin

class OmniPlugin : GeneralPlugin() {

  /**
   * Every debug log in the callbacks prefixes this tag with "OmniSDK=> ".
   */
  private val tag = "OmniAccountPlugin# "

  override fun isSupported(functionName: String): Boolean {
    // Only a string equal to PluginFunctionName.LOGIN.name returns true, and every other function
    // name returns false.
    return functionName == PluginFunctionName.LOGIN.name
  }

  override fun login(activity: Activity, loginParam: Map<String, String>) {
    AccountApi.getInstance().login(
        activity, loginParam, createCallback(AccountResult.Type.LOGIN)
    )
  }

  override fun logout(activity: Activity) {
    AccountApi.getInstance().logout(activity, createCallback(AccountResult.Type.LOGOUT))
  }

  override fun onCreate(activity: Activity, bundle: Bundle?) {
    // The base class handling runs first, then AccountApi.onCreate is invoked.
    super.onCreate(activity, bundle)
    AccountApi.getInstance().onCreate()
  }

  override fun onDestroy(activity: Activity) {
    super.onDestroy(activity)
    AccountApi.getInstance().onDestroy()
  }

  override fun switchAccount(activity: Activity, switchParam: Map<String, String>) {
    AccountApi.getInstance().switchAccount(
        activity, switchParam, createCallback(AccountResult.Type.SWITCH)
    )
  }

  override fun bindAccount(activity: Activity, bindParam: Map<String, String>) {
    AccountApi.getInstance().bindAccount(
        activity, bindParam, createCallback(AccountResult.Type.BIND)
    )
  }

  // Forwards the account API result for the given operation type to the bus
  private inline fun <reified T> createCallback(type: AccountResult.Type): AccountApiCallback<T> {
    // Each call builds a new callback that captures type, so every bus event names the operation
    // that finished.
    return object : AccountApiCallback<T> {
      override fun onCancel() {
        // DEBUG_MODE gates only the logging, and the bus post below runs either way.
        if (DEBUG_MODE) {
          Log.e("OmniSDK=> $tag", "AccountApiCallback.onCancel() called")
        }
        OmniBus.postAccountProjectCancel(type)
      }

      override fun onError(sdkError: Pair<Int, String>, channelError: Pair<Int, String>?) {
        if (DEBUG_MODE) {
          Log.e("OmniSDK=> $tag", "AccountApiCallback.onError() called, [ $sdkError , $channelError ]")
        }
        // channelError can be null and is passed along unchanged with the SDK error pair.
        OmniBus.postAccountProjectFailure(type, sdkError, channelError)
      }

      override fun onSuccess(result: T) {
        if (DEBUG_MODE) {
          Log.d("OmniSDK=> $tag", "AccountApiCallback.onSuccess(result: T) called")
        }
        // Only a User result is attached to the bus event, while any other T, including null,
        // posts a plain success for the type.
        if (result is User) {
          OmniBus.postAccountProjectSuccess(type, result)
        } else {
          OmniBus.postAccountProjectSuccess(type)
        }
      }
    }
  }
}
