/*
 * Each lifecycle callback runs the framework's super implementation first and then notifies
 * OmniSDK.instance, so the SDK sees an already attached and created application.
 */
package com.velberia.shiyou.omnisdk.api

import android.app.Application
import android.content.Context

/**
 * The game's Application extends this one, so the application lifecycle reaches OmniSDK.
 */
open class OmniApplication : Application() {

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        OmniSDK.instance.onApplicationAttachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()
        OmniSDK.instance.onApplicationCreate(this)
    }

    override fun onTerminate() {
        super.onTerminate()
        OmniSDK.instance.onApplicationTerminate()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        OmniSDK.instance.onApplicationLowMemory()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // The trim level is dropped, so the SDK gets the same call at every level.
        OmniSDK.instance.onApplicationTrimMemory()
    }
}
