/*
 * Application-level hooks. Only onApplicationCreate receives the Application, and the attach-time
 * context may be null.
 */
package com.velberia.shiyou.omnisdk.api.interfaces

import android.app.Application
import android.content.Context

/**
 * 包描述：用于游戏直接继承的Application
 */
interface IApplicationLifeCycle {
    fun onApplicationCreate(application: Application)
    fun onApplicationTerminate()
    fun onApplicationLowMemory()
    fun onApplicationTrimMemory()
    fun onApplicationAttachBaseContext(context: Context?)
}
