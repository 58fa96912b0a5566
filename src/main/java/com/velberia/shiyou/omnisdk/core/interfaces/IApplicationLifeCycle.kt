/*
 * Declares Application-level hooks for attach, create, terminate and memory pressure; the attach
 * hook may receive a null Context, and onApplicationTrimMemory carries no trim level.
 */
package com.velberia.shiyou.omnisdk.core.interfaces

import android.app.Application
import android.content.Context

interface IApplicationLifeCycle {
    /**
     * 初始化相关业务
     * @param app
     */
    fun onApplicationCreate(app: Application)

    /**
     * 此方法在onCreate()方法之前被调用，所以在这个方法中非常适合做跟App自身相关的初始化工作
     * @param context
     */
    fun onApplicationAttachBaseContext(context: Context?)

    /**
     * 当应用程序终止时调用，此方法仅用于模拟环境中，正常情况下应用程序终止时不会调用此方法
     */
    fun onApplicationTerminate()

    /**
     * 当应用程序在内存不足时调用
     */
    fun onApplicationLowMemory()

    /**
     * 在应用程序不同的阶段被调用
     */
    fun onApplicationTrimMemory()
}
