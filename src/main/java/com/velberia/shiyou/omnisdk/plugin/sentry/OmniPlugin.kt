/*
 * Connects the plugin framework's error-tracking interface to the Sentry Android SDK. Setup runs
 * from onApplicationCreate when SentryConfiguration.enabled is true. It reads the DSN from an
 * options map and the other settings from SentryConfiguration, then installs the logger and the
 * before-send and before-breadcrumb callbacks. The hasInitialized flag is the shared state: every
 * tracking and scope method returns early with a warning until initialize succeeds, and again
 * after shutdown. Global tags, contexts, breadcrumbs and the user go onto the current Sentry
 * scope, while per-call EventData is applied inside a temporary scope through the private
 * configureScope helper.
 */
package com.velberia.shiyou.omnisdk.plugin.sentry

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

import com.velberia.shiyou.omnisdk.basic.AppUtils
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.entity.EventBreadcrumb
import com.velberia.shiyou.omnisdk.core.entity.EventData
import com.velberia.shiyou.omnisdk.core.entity.EventLevel
import com.velberia.shiyou.omnisdk.core.interfaces.IErrorTrack
import com.velberia.shiyou.omnisdk.core.plugin.GeneralPlugin

import io.sentry.Attachment
import io.sentry.Breadcrumb
import io.sentry.ILogger
import io.sentry.Scope
import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.protocol.Message
import io.sentry.protocol.User

import java.io.File

/**
 * Sentry监控插件
 */
class OmniPlugin : GeneralPlugin(), IErrorTrack {
    /**
     * Prefix passed as the log tag to every LogUtils call here, including those from the Sentry
     * logger and the callbacks.
     */
    private val tag: String = "SentryTrackPlugin# "

    /**
     * Set only after SentryAndroid.init returns without throwing, and cleared by shutdown; every
     * public tracking method checks it first.
     */
    private var hasInitialized = false

    /**
     * Returns false for every function name passed in.
     */
    override fun isSupported(functionName: String): Boolean {
        return false
    }

    override fun initialize(context: Context, options: Map<String, Any>?) {
        try {
            // A null options map or a missing dsn key throws below, and the catch at the end
            // swallows it, leaving hasInitialized false; a blank but present dsn passes and is
            // simply not applied to the options.
            LogUtils.d(tag, "initialize(...) called")
            // 从initializeOptions中获取sentry的参数
            val dsn = options?.get("dsn")?.toString()
                ?: throw IllegalArgumentException("Dsn is invalid (empty or null)")
            // Joins version code and name with an underscore, e.g. code 42 and name 1.2.0 give
            // "42_1.2.0"; the underscore means the string is never blank, so the release check
            // below always sets it.
            val version = "${AppUtils.getAppVersionCode(context)}_${AppUtils.getAppVersionName(context)}"
            val environment = SentryConfiguration.environment
            LogUtils.d(tag, "Initialize [ $version , $environment ]")
            // The lambda fills in the options before the SDK starts; only non-blank values replace
            // Sentry's defaults.
            SentryAndroid.init(
                context,
                sentryLogger //设置了debug log回调，可用于在发送数据不成功时输出日志
            ) { options: SentryAndroidOptions ->
                if (dsn.isNotBlank()) {
                    options.dsn = dsn
                }
                if (version.isNotBlank()) {
                    options.release = version
                }
                if (environment.isNotBlank()) {
                    LogUtils.d(tag, "Sentry environment: $environment")
                    options.environment = environment
                }
                options.isDebug = SentryConfiguration.debug
                // Points Sentry's on-disk cache at the app's cache directory.
                options.cacheDirPath = context.cacheDir.absolutePath
                options.setBeforeSend(beforeSendCallback)
                options.setBeforeBreadcrumb(beforeBreadcrumbCallback)
            }
            // Must be set before the two calls below, because setTagData and setContextData return
            // early while the flag is false, and the global tags and contexts from
            // SentryConfiguration would then never be applied.
            hasInitialized = true
            setTagData(SentryConfiguration.Tags.globalTags)
            setContextData(SentryConfiguration.Contexts.globalContexts)
        } catch (e: Exception) {
            // Errors are caught as well as Exceptions, so any failure during setup is only printed
            // in DEBUG_MODE and never reaches the host app; the plugin then stays uninitialized.
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        } catch (e: Error) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    override fun onApplicationCreate(application: Application) {
        LogUtils.d(tag, "onApplicationCreate(...) called")
        // When disabled, initialize is never called, so every later tracking call only logs a
        // warning.
        if (SentryConfiguration.enabled) {
            //使用缓存初始化
            LogUtils.d(tag, "Using cached sentry data to initialize sentry")
            // Only the dsn comes through the map; release, environment and debug settings are read
            // from SentryConfiguration inside initialize.
            initialize(
                application.applicationContext,
                mapOf(
                    "dsn" to SentryConfiguration.sentryDsn,
                )
            )
        } else {
            LogUtils.w(tag, "Sentry track disabled, initialization skipped")
        }
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        LogUtils.d(tag, "onCreate(...) called")
        // Every created Activity leaves a breadcrumb on the global scope, e.g. "Activity Created:
        // MainActivity", so later events carry the screen trail.
        val breadcrumb = EventBreadcrumb("Activity Created: ${activity.javaClass.simpleName}")
        breadcrumb.category = "omni.ui.ActivityCreated"
        this.setBreadcrumb(listOf(breadcrumb))
    }

    /**
     * 设置面包屑，会全局生效
     */
    override fun setBreadcrumb(breadcrumbs: List<EventBreadcrumb>) {
        if (!this.hasInitialized) {
            LogUtils.w(tag, "Sentry Track Disabled")
            return
        }
        for (breadcrumb in breadcrumbs) {
            LogUtils.d(tag, "configure global breadcrumbs: $breadcrumb")
        }
        // Sentry.configureScope changes the current scope, so these breadcrumbs attach to every
        // event sent afterwards, unlike the withScope calls in the track methods.
        Sentry.configureScope { configureScope(it, breadcrumbs = breadcrumbs) }
    }

    /**
     * 设置上下文数据
     */
    override fun setContextData(contextMap: Map<String, Any>) {
        if (!this.hasInitialized) {
            LogUtils.w(tag, "Sentry Track Disabled")
            return
        }
        for (entry in contextMap.entries) {
            LogUtils.d(tag, "configure global contextMap: [ ${entry.key} = ${entry.value} ]")
        }
        // Entries go through configureScope's per-entry handling, where one rejected context does
        // not stop the rest.
        Sentry.configureScope { configureScope(it, contextMap = contextMap) }
    }

    override fun setTagData(tagMap: Map<String, Any>) {
        if (!this.hasInitialized) {
            LogUtils.w(tag, "Sentry Track Disabled")
            return
        }
        for (entry in tagMap.entries) {
            LogUtils.d(tag, "configure global tagMap: [ ${entry.key} = ${entry.value} ]")
        }
        // Each value is stored as its toString() form, since Sentry tags are strings.
        Sentry.configureScope { configureScope(it, tagMap = tagMap) }
    }

    /**
     * 设置当前用户
     */
    override fun setUser(id: String, email: String?, extras: Map<String, String>?) {
        if (!this.hasInitialized) {
            LogUtils.w(tag, "Sentry Track Disabled")
            return
        }
        LogUtils.d(tag, "setUser: [ $id, $email, $extras ]")
        val user = User()
        user.id = id
        // A non-blank email is stored in the username field, not in an email field.
        if (!email.isNullOrBlank()) {
            user.username = email
        }
        // Extras are set as the user's data only when non-empty; a null or empty map leaves it
        // unset.
        if (extras != null && extras.isNotEmpty()) {
            user.data = extras
        }
        // Replaces any user set before; the user stays on the scope for all later events.
        Sentry.setUser(user)
    }

    override fun shutdown() {
        try {
            if (this.hasInitialized) {
                LogUtils.w(tag, "Sentry Track Closed")
                // The flag is cleared before Sentry.close, so even if close throws, later calls
                // return early instead of reaching the closed SDK.
                this.hasInitialized = false
                Sentry.close()
            }
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        } catch (e: Error) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    override fun trackEvent(eventName: String, eventLevel: EventLevel, data: EventData?) {
        if (!this.hasInitialized) {
            LogUtils.w(tag, "Sentry Track Disabled")
            return
        }
        LogUtils.d(tag, "trackEvent : [ $eventName , $eventLevel , ${data?.getDescription()} ]")

        // 调用Sentry分析事件
        val event = SentryEvent()
        // The event is built by hand so its level can come from the EventLevel; the event name
        // becomes the message text.
        event.message = Message()
        // 设置事件信息
        event.message?.message = eventName
        // toSentryLevel maps the plugin's EventLevel onto a SentryLevel.
        event.level = eventLevel.toSentryLevel()
        if (data == null) {
            Sentry.captureEvent(event)
        } else {
            // withScope gives a temporary scope that only this capture sees, so the data's
            // contexts, tags, breadcrumbs and attachments do not carry over to later events; the
            // capture must stay inside the block for that reason.
            Sentry.withScope {
                // 设置事件参数
                configureScope(
                    it,
                    data.contextMap,
                    data.tagMap,
                    data.breadcrumbs,
                    data.attachments
                )
                Sentry.captureEvent(event)
            }
        }
    }

    override fun trackException(throwable: Throwable, data: EventData?) {
        if (!this.hasInitialized) {
            LogUtils.w(tag, "Sentry Track Disabled")
            return
        }
        LogUtils.d(tag, "trackingException : [ ${throwable.message} , ${data?.getDescription()} ]")

        if (data == null) {
            // Without EventData the exception is sent with only what is already on the current
            // scope.
            Sentry.captureException(throwable)
        } else {
            Sentry.withScope {
                // 设置事件参数
                configureScope(
                    it,
                    data.contextMap,
                    data.tagMap,
                    data.breadcrumbs,
                    data.attachments,
                )
                Sentry.captureException(throwable)
            }
        }
    }

    override fun trackMessage(message: String, eventLevel: EventLevel, data: EventData?) {
        if (!this.hasInitialized) {
            LogUtils.w(tag, "Sentry Track Disabled")
            return
        }
        LogUtils.d(tag, "trackMessage : [ $message , $eventLevel , ${data?.getDescription()} ]")

        if (data == null) {
            // Same pattern as trackEvent, but Sentry builds the event itself from the message
            // string and mapped level.
            Sentry.captureMessage(message, eventLevel.toSentryLevel())
        } else {
            Sentry.withScope {
                // 设置事件参数
                configureScope(
                    it,
                    data.contextMap,
                    data.tagMap,
                    data.breadcrumbs,
                    data.attachments,
                )
                Sentry.captureMessage(message, eventLevel.toSentryLevel())
            }
        }
    }

    /**
     * Callers pass only the parts they need by name; every parameter defaults to null, and a null
     * or empty argument skips its section.
     */
    private fun configureScope(
        scope: Scope,
        contextMap: Map<String, Any>? = null,
        tagMap: Map<String, Any>? = null,
        breadcrumbs: List<EventBreadcrumb>? = null,
        attachments: List<File>? = null
    ) {
        if (!contextMap.isNullOrEmpty()) {
            for ((name, data) in contextMap) {
                // Each context entry has its own try, so an entry that throws is skipped while the
                // rest are still set.
                try {
                    // 按值的类型调用对应的setContexts重载
                    if (data is String) {
                        // Inside each branch data is smart-cast, so Kotlin picks the setContexts
                        // overload for that static type; the final branch passes the value as Any.
                        scope.setContexts(name, data)
                    } else if (data is Int) {
                        scope.setContexts(name, data)
                    } else if (data is Long) {
                        scope.setContexts(name, data)
                    } else if (data is Float) {
                        scope.setContexts(name, data)
                    } else if (data is Double) {
                        scope.setContexts(name, data)
                    } else if (data is Boolean) {
                        scope.setContexts(name, data)
                    } else {
                        scope.setContexts(name, data)
                    }
                } catch (e: Exception) {
                    if (DEBUG_MODE) {
                        e.printStackTrace()
                    }
                }
            }
        }
        if (!tagMap.isNullOrEmpty()) {
            for ((key, value) in tagMap) {
                // Values are stringified, e.g. true becomes "true" and 3 becomes "3".
                scope.setTag(key, value.toString())
            }
        }
        if (!breadcrumbs.isNullOrEmpty()) {
            for (breadcrumb in breadcrumbs) {
                // Each EventBreadcrumb is copied field by field into a Sentry Breadcrumb, with its
                // level mapped the same way as event levels.
                val sentryBreadcrumb = Breadcrumb(breadcrumb.message)
                sentryBreadcrumb.category = breadcrumb.category
                sentryBreadcrumb.level = breadcrumb.level.toSentryLevel()
                if (!breadcrumb.extraData.isNullOrEmpty()) {
                    // The !! holds because the isNullOrEmpty check above already ruled out null.
                    for ((dataKey, dataValue) in breadcrumb.extraData!!.entries) {
                        sentryBreadcrumb.setData(dataKey, dataValue)
                    }
                }
                scope.addBreadcrumb(sentryBreadcrumb)
            }
        }
        // attachments
        if (!attachments.isNullOrEmpty()) {
            for (file in attachments) {
                // Files that do not exist are skipped without any log; existing ones are attached
                // by absolute path.
                if (file.exists()) {
                    LogUtils.d(tag, "adding the attachment file: ${file.absolutePath}")
                    scope.addAttachment(
                        Attachment(file.absolutePath)
                    )
                }
            }
        }
    }

    /**
     * Runs on each event before it is sent; returning the event keeps it, and this callback
     * returns every non-null event, so nothing is dropped here.
     */
    private val beforeSendCallback = SentryOptions.BeforeSendCallback { event, hint ->
        if (event == null) {
            return@BeforeSendCallback event
        }

        val logInfo =  "beforeSend: [ ${event.message?.message} , ${event.eventId} ]"
        LogUtils.d(tag, logInfo)

        // When the throwable passes eventIsRelatedWithOmniSdk, the key and value from
        // SentryConfiguration.Tags.OMNI_SDK_RELATED are added as a tag, with the value
        // stringified.
        if (event.throwable.eventIsRelatedWithOmniSdk()) {
            val (key, value) = SentryConfiguration.Tags.OMNI_SDK_RELATED
            event.setTag(key, value.toString())
        }

        return@BeforeSendCallback event
    }

    /**
     * Logs each breadcrumb and returns it unchanged, so every breadcrumb is kept.
     */
    private val beforeBreadcrumbCallback = SentryOptions.BeforeBreadcrumbCallback { breadcrumb, hint ->
        val logInfo = "beforeBreadcrumb: [ ${breadcrumb?.category} : ${breadcrumb?.message} ] "
        LogUtils.d(tag, logInfo)

        breadcrumb
    }

    /**
     * Passed to SentryAndroid.init so the SDK's own diagnostic output is routed to LogUtils.
     */
    private val sentryLogger = object : ILogger {
        /**
         * Is logging enabled for SentryLevel
         */
        override fun isEnabled(level: SentryLevel?): Boolean {
            // Logging is on for every level exactly when SentryConfiguration.debug is true, the
            // same flag that sets options.isDebug in initialize.
            return SentryConfiguration.debug
        }

        /**
         * Logging
         */
        override fun log(level: SentryLevel, message: String, vararg args: Any?) {
            // All three log overloads flatten their arguments into one string and hand it to
            // sentryLog along with the level.
            sentryLog(level, "$level , $message , $args")
        }

        /**
         * Logging
         */
        override fun log(level: SentryLevel, message: String, throwable: Throwable?) {
            sentryLog(level, "$level , $message , $throwable")
        }

        override fun log(
            level: SentryLevel,
            throwable: Throwable?,
            message: String,
            vararg args: Any?
        ) {
            sentryLog(level, "$level ,  $throwable , $message , $args")
        }

        private fun sentryLog(level: SentryLevel, message: String) {
            val logMessage = "sentryLog : [ $message ]"
            // FATAL and ERROR both go to the error log, and the else branch writes nothing.
            when (level) {
                SentryLevel.WARNING -> {
                    // 处理WARNING级别的日志
                    LogUtils.w(tag, logMessage)
                }
                SentryLevel.FATAL,
                SentryLevel.ERROR -> {
                    LogUtils.e(tag, logMessage)
                }
                SentryLevel.INFO -> {
                    LogUtils.i(tag, logMessage)
                }
                SentryLevel.DEBUG -> {
                    LogUtils.d(tag, logMessage)
                }
                else -> {}
            }
        }
    }
}
