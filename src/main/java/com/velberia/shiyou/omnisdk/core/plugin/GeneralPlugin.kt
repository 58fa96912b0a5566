/*
 * Gives general API plugins a base whose shown methods are open and mostly empty, except logout,
 * which at once reports a channel logout success on OmniBus. Unlike DataPlugin, the account,
 * social, share and payment methods are not final, so a subclass can take over any of them.
 * isMethodSupported returns false until overridden. No state is kept, so hooks may arrive in any
 * order.
 */
package com.velberia.shiyou.omnisdk.core.plugin

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent

import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.entity.AccountResult
import com.velberia.shiyou.omnisdk.core.bus.entity.postAccountChannelSuccess
import com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.ResultCallback
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.entity.ShareParam

/**
 * 通用 API Plugin
 */
abstract class GeneralPlugin : Plugin() {

    /**
     * Application hooks ignore their arguments; a null context at attach is accepted and dropped.
     */
    override fun onApplicationCreate(application: Application) {
        // do nothing
    }

    override fun onApplicationTerminate() {
        // do nothing
    }

    override fun onApplicationLowMemory() {
        // do nothing
    }

    override fun onApplicationTrimMemory() {
        // do nothing
    }

    override fun onApplicationAttachBaseContext(context: Context?) {
        // do nothing
    }


    /**
     * Every activity result is ignored, whatever the requestCode or resultCode and whether data is
     * null or not.
     */
    override fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        //do nothing
    }

    /**
     * False for every key, so a subclass that wants a key must override and return its own answer.
     */
    override fun onKeyDown(activity: Activity, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    override fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // do nothing
    }

    override fun onRestart(activity: Activity) {
        // do nothing
    }

    override fun onStart(activity: Activity) {
        // do nothing
    }

    override fun onResume(activity: Activity) {
        // do nothing
    }

    override fun onPause(activity: Activity) {
        // do nothing
    }

    override fun onStop(activity: Activity) {
        // do nothing
    }

    override fun onDestroy(activity: Activity) {
        // do nothing
    }

    override fun onNewIntent(activity: Activity, intent: Intent?) {
        // do nothing
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        // do nothing
    }


    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        // do nothing
    }

    override fun onSaveInstanceState(activity: Activity, outState: Bundle) {
        //do nothing
    }

    override fun onRestoreInstanceState(activity: Activity, savedInstanceState: Bundle) {
        //do nothing
    }

    override fun onBackPressed(activity: Activity) {
        // do nothing
    }

    /**
     * Open no-op; a subclass that supports switching accounts overrides it.
     */
    override fun switchAccount(activity: Activity, switchParam: Map<String, String>) {
        // do nothing
    }

    /**
     * Posts a LOGOUT success for the channel at once, with no channel call in between, so a
     * subclass without its own logout still reports success. An override that does not call super
     * posts nothing unless it posts itself.
     */
    override fun logout(activity: Activity) {
        OmniBus.postAccountChannelSuccess(AccountResult.Type.LOGOUT)
    }

    override fun login(activity: Activity, loginParam: Map<String, String>) {
        // do nothing
    }

    override fun bindAccount(activity: Activity, bindParam: Map<String, String>) {
        // do nothing
    }

    /**
     * callback is never invoked here, as in getSocialInfo, invite and share, so a caller gets no
     * answer unless a subclass overrides.
     */
    override fun getFriendInfo(activity: Activity, callback: ResultCallback) {
        // do nothing
    }

    override fun getSocialInfo(activity: Activity, callback: ResultCallback) {
        // do nothing
    }

    override fun invite(activity: Activity, json: String, callback: ResultCallback) {
        // do nothing
    }

    override fun share(activity: Activity, param: ShareParam, callback: ResponseCallback) {
        // do nothing
    }

    /**
     * Pays nothing and, unlike logout, posts nothing on OmniBus.
     */
    override fun pay(activity: Activity, product: Product, order: Order) {
        // do nothing
    }

    override fun payApi(context: Context) {
        //do nothing
    }

    /**
     * False for every name until a subclass overrides it to report what it implements.
     */
    override fun isMethodSupported(methodName: String): Boolean {
        return false
    }
}
