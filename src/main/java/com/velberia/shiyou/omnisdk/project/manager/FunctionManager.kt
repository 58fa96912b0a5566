/*
 * A singleton that runs the SDK's startup tasks. It records the first installed SDK version and a
 * hashed Android ID, fetches a remote data switch that can turn on Bugly and start or stop Sentry,
 * and fetches country codes for one channel. It also obtains a device ID through a reflective call
 * with a fallback, and schedules background payment workers. Each network task runs in a new
 * Main-dispatcher coroutine scope and swallows its failures, printing them only in DEBUG_MODE.
 * Results go into shared SharePreferenceUtils fields or SentryTrack.CachedConfig, and later calls
 * compare against or skip on those stored values.
 */
package com.velberia.shiyou.omnisdk.project.manager

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.basic.BuglyUtils
import com.velberia.shiyou.omnisdk.basic.DeviceUtils
import com.velberia.shiyou.omnisdk.basic.KotlinReflect
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.basic.androidId
import com.velberia.shiyou.omnisdk.basic.countryCodeList
import com.velberia.shiyou.omnisdk.basic.deviceId
import com.velberia.shiyou.omnisdk.basic.md5
import com.velberia.shiyou.omnisdk.basic.postDelayed
import com.velberia.shiyou.omnisdk.basic.toJson
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.build.SDK_VERSION
import com.velberia.shiyou.omnisdk.basic.network.HttpClient
import com.velberia.shiyou.omnisdk.basic.network.interceptor.RetryInterceptor
import com.velberia.shiyou.omnisdk.basic.network.service.ApiService
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.entity.DataEventSwitch
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.entity.SentryConfig
import com.velberia.shiyou.omnisdk.core.manager.UrlManager
import com.velberia.shiyou.omnisdk.core.service.HttpProxy
import com.velberia.shiyou.omnisdk.core.service.UserAgentInterceptor
import com.velberia.shiyou.omnisdk.core.utils.SentryTrack
import com.velberia.shiyou.omnisdk.project.getFirstInstalled
import com.velberia.shiyou.omnisdk.project.setFirstInstalled
import com.velberia.shiyou.omnisdk.project.workerNotifyDelivered
import com.velberia.shiyou.omnisdk.project.entity.CountryCode
import com.velberia.shiyou.omnisdk.project.utils.OAIdHelper
import com.velberia.shiyou.omnisdk.project.worker.ConsumeWorker
import com.velberia.shiyou.omnisdk.project.worker.PayTradeWorker

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import okhttp3.Interceptor

import java.util.concurrent.TimeUnit

/**
 * The private constructor allows only the one instance that SingletonHolder creates and the
 * companion exposes to both Kotlin and Java callers.
 */
class FunctionManager private constructor() {

    companion object {
        private const val TAG = "FunctionManager# "
        /**
         * A server result code of 0 means success; any other code makes loadDataSwitch stop before
         * touching Bugly or Sentry.
         */
        private const val RESPONSE_SUCCESS_CODE = 0

        @JvmField
        val instance: FunctionManager = SingletonHolder.holder

        @JvmStatic
        fun getInstance() = instance
    }

    object SingletonHolder {
        val holder = FunctionManager()
    }

    fun loadLibrary(context: Context) {
        OAIdHelper.loadSecurityLibrary(context)
    }

    fun sdkBaseInfo(context: Context) {
        val currentVersion = SDK_VERSION
        // Only the first run records a version, so after an upgrade the stored value still names
        // the version that was installed first.
        if (SharePreferenceUtils.getFirstInstalled().isEmpty()) {
            SharePreferenceUtils.setFirstInstalled(currentVersion)
        }
        if (SharePreferenceUtils.androidId.isBlank()) {
            // The MD5 of the Android ID is stored; if md5 returns null, the raw ID is stored
            // instead. Because of the isBlank check above, this runs only once per install.
            SharePreferenceUtils.androidId =
                DeviceUtils.getAndroidId(context).md5() ?: DeviceUtils.getAndroidId(context)
        }
    }

    /**
     * The Job is returned so a caller can wait for or cancel the fetch.
     */
    fun loadDataSwitch(context: Context): Job {
        return CoroutineScope(Dispatchers.Main).launch {
            // With no logged-in user, an empty string is sent as cp_uid and later passed to Bugly
            // as the user ID.
            val cpUid = AccountManager.instance.user?.cpUid ?: ""

            // 请求数据开关配置，附带默认参数及 UA 拦截器
            val client = HttpClient().newBuilder()
                .url(UrlManager.instance.sdkUrl.function.dataSwitch)
                .params(HttpProxy.addDefault(mapOf("cp_uid" to cpUid)))
                .addInterceptors(listOf<Interceptor>(RetryInterceptor()) + UserAgentInterceptor())
                .build()

            // runCatching covers building Retrofit and the request itself, so a network or setup
            // exception gives a null result rather than crashing the coroutine.
            val result = runCatching {
                val service = client.buildRetrofit(client.buildClient(client.interceptors))
                    .create(ApiService::class.java)
                // When no parameters are set, the overload without a query map is used.
                val response = if (client.params.isEmpty()) {
                    service.get(client.url)
                } else {
                    service.get(client.url, client.params)
                }
                // A failed HTTP response, a null body or unparseable JSON all give null, which the
                // check below treats like a failed request.
                if (client.isResponseSuccess(response)) {
                    client.responseString(response)?.let { json ->
                        try {
                            Gson().fromJson<SGResult<DataEventSwitch>>(
                                json,
                                object : TypeToken<SGResult<DataEventSwitch>>() {}.type
                            )
                        } catch (e: JsonParseException) {
                            if (DEBUG_MODE) e.printStackTrace()
                            null
                        } catch (e: Exception) {
                            if (DEBUG_MODE) e.printStackTrace()
                            null
                        }
                    }
                } else {
                    null
                }
            }.onFailure {
                if (DEBUG_MODE) it.printStackTrace()
            }.getOrNull()

            if (result == null || result.code != RESPONSE_SUCCESS_CODE) {
                return@launch
            }

            val switch = result.result ?: return@launch
            // Only a value of 0 turns Bugly on. Any other value leaves Bugly as it was and does
            // not turn it off.
            if (switch.bugly == 0) {
                BuglyUtils.setBugly(true)
                BuglyUtils.setUserId(cpUid)
            }

            // A missing sentry block returns early and leaves Sentry running as before. This
            // differs from a block with enable other than 1, which shuts Sentry down.
            val sentryConfig = switch.sentry ?: return@launch
            processSentryConfig(context, sentryConfig)
        }
    }

    /**
     * 独立处理 sentry config 数据
     *
     * @param context Context
     * @param config SentryConfig
     */
    private fun processSentryConfig(context: Context, config: SentryConfig) {
        // sentry 可用状态
        val enableActual = config.enable == 1
        // 服务器返回的 sentry dsn
        val dsn = config.dsn
        // 内存记录上次的local enable，用于判断是否需要产生事件
        val lastSentryEnabled = SentryTrack.CachedConfig.enabled
        // 内存记录上次DSN，用于判断是否需要产生事件
        val lastSentryDsn = SentryTrack.CachedConfig.sentryDsn

        // 请求服务器返回的数据可用，且返回的dsn不为空
        if (enableActual && !dsn.isNullOrBlank()) {
            // 状态一致，说明缓存下来的数据无需再处理
            if (enableActual == lastSentryEnabled && dsn == lastSentryDsn) {
                // Skipping here prevents Sentry from being re-initialized every time the switch is
                // fetched with the same enabled state and DSN.
                if (DEBUG_MODE) Log.d("OmniSDK=> $TAG", "Sentry config data no need to be processed and updated")
            } else { // 状态或DSN不同
                if (DEBUG_MODE) Log.d("OmniSDK=> $TAG", "Process sentry config data, activate or reactivate it")
                // 需要初始化或重激活
                SentryTrack.CachedConfig.enabled = true
                // The cache is updated before initialize, so the next fetch compares against this
                // DSN. For example, with a cache of enabled=true and DSN A, a server reply of
                // enable=1 with DSN B re-initializes Sentry with B.
                SentryTrack.CachedConfig.sentryDsn = dsn
                // The application context is passed so Sentry does not hold on to an Activity
                // context.
                SentryTrack.initialize(context.applicationContext, mapOf("dsn" to dsn))
            }
        } else { // 请求服务器返回的Sentry数据不可用：没有配置或已关闭，关停当前已开启的sentry
            // This branch runs when enable is not 1 or when the DSN is null or blank.
            if (DEBUG_MODE) Log.d("OmniSDK=> $TAG", "Shut sentry down, local cachedEnable = $lastSentryEnabled")
            // Only enabled is cleared, and the cached DSN is kept. If the same DSN comes back
            // later with enable=1, the enabled flags differ, so Sentry is initialized again.
            if (lastSentryEnabled) {
                SentryTrack.CachedConfig.enabled = false
                SentryTrack.shutdown()
            }
        }
    }

    fun loadFirst(context: Context) {
        OAIdHelper.fetchOAId(context)
    }

    fun checkDelivered(context: Context) {
        // The delivery check runs 5000 ms later on a new Main scope; it is not tied to any
        // lifecycle.
        CoroutineScope(Dispatchers.Main).postDelayed(5 * 1000L) {
            workerNotifyDelivered(TAG, context)
        }
    }

    fun setDataConfig(context: Context) {
        BuglyUtils.putSDKInfo(context, "OmniVersion", SDK_VERSION)
        BuglyUtils.putSDKInfo(context, "OmniChannelName", SDKInfo.omniChannelName)
    }

    fun fetchDeviceId(context: Context) {
        // 已获取过，跳过重复获取
        if (SharePreferenceUtils.deviceId.isNotEmpty()) {
            return
        }
        CoroutineScope(Dispatchers.Main).launch {
            val fetched = invokeWithGoogleAIDFetcher(context)
            // The fallback runs when the reflective fetch returned false or threw an exception.
            if (!fetched) {
                SharePreferenceUtils.deviceId = DeviceUtils.getDeviceId(context)
            }
        }
    }

    fun loadCountryCode() {
        // Only the "sunit" channel requests country codes; all other channels skip the request
        // completely.
        if (SDKInfo.omniChannelName == "sunit") {
            CoroutineScope(Dispatchers.Main).launch {
                // 请求渠道参数，附带默认参数及 UA 拦截器
                val client = HttpClient().newBuilder()
                    .url(UrlManager.instance.sdkUrl.function.channelParams)
                    .params(HttpProxy.addDefault(emptyMap()))
                    .addInterceptors(emptyList<Interceptor>() + UserAgentInterceptor())
                    .build()

                val res = runCatching {
                    val service = client.buildRetrofit(client.buildClient(client.interceptors))
                        .create(ApiService::class.java)
                    // Unlike the data switch request, this one uses POST and has no
                    // RetryInterceptor.
                    val response = service.post(client.url, client.params)
                    if (client.isResponseSuccess(response)) {
                        client.responseString(response)?.let { json ->
                            try {
                                Gson().fromJson<CountryCode>(
                                    json,
                                    object : TypeToken<CountryCode>() {}.type
                                )
                            } catch (e: JsonParseException) {
                                if (DEBUG_MODE) e.printStackTrace()
                                null
                            } catch (e: Exception) {
                                if (DEBUG_MODE) e.printStackTrace()
                                null
                            }
                        }
                    } else {
                        null
                    }
                }.onFailure {
                    if (DEBUG_MODE) it.printStackTrace()
                }.getOrNull()

                if (res != null) {
                    // A successful reply without codeData or countryCode overwrites the stored
                    // list with an empty string. A failed request leaves the previously stored
                    // list unchanged.
                    SharePreferenceUtils.countryCodeList = res.codeData?.countryCode?.toJson() ?: ""
                }
            }
        }
    }

    fun startWorker(context: Context) {
        try {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(true)
                .setRequiresStorageNotLow(true)
                .build()

            // PayTradeWorker repeats every 45 minutes, starting 60 seconds after it is enqueued,
            // and only runs when the device has a network connection, battery that is not low and
            // storage that is not low.
            val periodicWorkRequest = PeriodicWorkRequestBuilder<PayTradeWorker>(45, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .setInitialDelay(60, TimeUnit.SECONDS)
                .build()

            // ConsumeWorker runs once, 5 minutes after it is enqueued. Its retries back off
            // exponentially, starting from 10 000 ms.
            val oneTimeWorkRequest = OneTimeWorkRequestBuilder<ConsumeWorker>()
                .setConstraints(constraints)
                .setInitialDelay(5, TimeUnit.MINUTES)
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    10000L,
                    TimeUnit.MILLISECONDS
                )
                .build()

            // REPLACE means each call swaps out any existing "OmniPayTradeWorker" schedule, which
            // also restarts its 60-second initial delay.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "OmniPayTradeWorker",
                ExistingPeriodicWorkPolicy.REPLACE,
                periodicWorkRequest
            )
            // This request is enqueued without a unique name, so each call to startWorker adds
            // another ConsumeWorker.
            WorkManager.getInstance(context).enqueue(oneTimeWorkRequest)
        } catch (e: Exception) {
            if (DEBUG_MODE) e.printStackTrace()
        }
    }

    private suspend fun invokeWithGoogleAIDFetcher(context: Context): Boolean {
        var isFetched = false
        try {
            // If the class or method cannot be found, the call throws, or the result is null or
            // not a Boolean, the exception is caught and false is returned.
            isFetched = KotlinReflect.callSuspend(
                "com.velberia.shiyou.omnisdk.plugin.account.utils.GoogleAIdUtil",
                "fetchId",
                arrayOf(context)
            ) as Boolean
        } catch (e: Exception) {
            if (DEBUG_MODE) e.printStackTrace()
        }
        return isFetched
    }
}
