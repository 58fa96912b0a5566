/*
 * Forwards crash-report and log calls to the Bugly CrashReport and BuglyLog classes through
 * reflection, so the SDK runs whether or not Bugly is on the classpath. The isBugly flag set by
 * setBugly gates the calls, except putSDKInfo, which passes ignore = true. Each public method
 * wraps its call in runCatching. A missing class or method, or a failed call, prints a stack trace
 * only when DEBUG_MODE is set and is otherwise dropped.
 */
package com.velberia.shiyou.omnisdk.basic

import android.app.Application
import android.content.Context
import android.webkit.WebView
import com.blankj.utilcode.util.ReflectUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.exception.DataEventException

object BuglyUtils {

    /** 是否启用Bugly */
    private var isBugly: Boolean = false

    /**
     * 检测是否存在 Bugly
     * @param ignore Boolean
     * @return ReflectUtils?
     */
    private fun invokeBugly(ignore: Boolean = false): ReflectUtils? {
        // Example: with isBugly false, setUserId("42") gets null here, and the ?. call is skipped,
        // so nothing happens.
        if (isBugly || ignore) {
            //使用反射方式获取，确保不会有没有类型的问题出现，而导致crash
            return try {
                // Creates a CrashReport instance through ReflectUtils; if the class is absent,
                // reflect throws and the caller gets null.
                ReflectUtils.reflect("com.tencent.bugly.crashreport.CrashReport")?.newInstance()
            } catch (e: Exception) {
                null
            }
        }
        return null
    }

    /**
     * 检测是否存在 Bugly的log方法
     * @return ReflectUtils?
     */
    private fun invokeBuglyLog(): ReflectUtils? {
        // There is no ignore switch here, so logD and logE stay silent while isBugly is false.
        return if (isBugly) {
            //使用反射方式获取，确保不会有没有类型的问题出现，而导致crash
            try {
                ReflectUtils.reflect("com.tencent.bugly.crashreport.BuglyLog")?.newInstance()
            } catch (e: Exception) {
                null
            }
        } else {
            null
        }
    }

    /**
     * 收集数据埋点事件
     * @param logString String
     */
    fun addDataEvent(logString: String) {
        runCatching {
            // Sends the text to Bugly as a caught DataEventException rather than as a crash.
            invokeBugly()?.method(
                "postCatchedException",
                DataEventException(logString)
            )
        }.getOrElse {
            if (DEBUG_MODE) it.printStackTrace()
        }
    }

    /**
     * 初始化崩溃捕获SDK
     * @param application Application
     */
    fun initCrashReport(application: Application) {
        runCatching {
            invokeBugly()?.method("initCrashReport", application)
        }.getOrElse {
            if (DEBUG_MODE) it.printStackTrace()
        }
    }

    /**
     * 是否启用崩溃日志捕获
     * @return Boolean
     */
    fun isBugly(): Boolean {
        return isBugly
    }

    /**
     * 打印Debug日志信息
     * @param tag String
     * @param log String
     */
    fun logD(tag: String, log: String) {
        runCatching {
            invokeBuglyLog()?.method("d", tag, log)
        }.getOrElse {
            if (DEBUG_MODE) it.printStackTrace()
        }
    }

    /**
     * 打印Error 日志信息
     * @param tag String
     * @param log String
     */
    fun logE(tag: String, log: String) {
        runCatching {
            invokeBuglyLog()?.method("e", tag, log)
        }.getOrElse {
            if (DEBUG_MODE) it.printStackTrace()
        }
    }

    /**
     * 增加sdk信息
     * @param context Context
     * @param key String
     * @param value String
     */
    fun putSDKInfo(context: Context, key: String, value: String) {
        runCatching {
            // ignore = true lets SDK info reach Bugly even while isBugly is false.
            invokeBugly(true)?.method(
                "putUserData",
                context,
                key,
                value
            )
        }.getOrElse {
            if (DEBUG_MODE) it.printStackTrace()
        }
    }

    /**
     * 设置bugly标识
     * @param isBugly Boolean
     */
    fun setBugly(isBugly: Boolean) {
        this.isBugly = isBugly
    }

    /**
     * 设置是否监控android JS
     * @param webView WebView
     * @param enable Boolean
     */
    fun setJavascriptMonitor(webView: WebView, enable: Boolean) {
        runCatching {
            invokeBugly()?.method(
                "setJavascriptMonitor",
                webView,
                enable
            )
        }.getOrElse {
            if (DEBUG_MODE) it.printStackTrace()
        }
    }

    /**
     * 设置用户标识（userId）
     * @param id String
     */
    fun setUserId(id: String) {
        runCatching {
            invokeBugly()?.method("setUserId", id)
        }.getOrElse {
            if (DEBUG_MODE) it.printStackTrace()
        }
    }

    /**
     * 设置用户场景标识（sceneId）
     * @param context Context
     * @param sceneId Int
     */
    fun setUserSceneTag(context: Context, sceneId: Int) {
        runCatching {
            invokeBugly()?.method(
                "setUserSceneTag",
                context,
                sceneId
            )
        }.getOrElse {
            if (DEBUG_MODE) it.printStackTrace()
        }
    }

    /**
     * Asks Bugly to raise a test Java crash, which can only happen while isBugly is true.
     */
    internal fun testJavaCrash() {
        runCatching {
            invokeBugly()?.method("testJavaCrash")
        }.getOrElse {
            if (DEBUG_MODE) it.printStackTrace()
        }
    }
}
