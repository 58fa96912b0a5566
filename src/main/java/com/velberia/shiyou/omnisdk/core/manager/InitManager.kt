/*
 * Runs the SDK's one-time startup from a bundled project_config.json. init copies that asset into
 * app files when the app's version name changes, and parse turns the file into a ProjectModel.
 * Then plugins, channels and config info are loaded in turn, and the platform is picked last.
 * Config loading writes the global DEBUG_MODE, stores the cps channel, loads SDKInfo and fetches
 * privacy text. The platform step appends a suffix to SDK_NAME and picks a URL set.
 * supportPlatform, which isCn reads, is set only when init gets that far.
 */
package com.velberia.shiyou.omnisdk.core.manager

import android.content.Context
import android.util.Log
import androidx.annotation.MainThread
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.basic.AppUtils
import com.velberia.shiyou.omnisdk.basic.FileUtils
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.basic.fromJson
import com.velberia.shiyou.omnisdk.basic.toJson
import com.velberia.shiyou.omnisdk.basic.toMap
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.build.SDK_NAME
import com.velberia.shiyou.omnisdk.basic.cps.ChannelReaderUtil
import com.velberia.shiyou.omnisdk.basic.network.HttpClient
import com.velberia.shiyou.omnisdk.basic.network.service.ApiService
import com.velberia.shiyou.omnisdk.core.getCopyAssetsToFiles
import com.velberia.shiyou.omnisdk.core.getCpsOriginal
import com.velberia.shiyou.omnisdk.core.getProjectFile
import com.velberia.shiyou.omnisdk.core.isShowedPrivacyAgreement
import com.velberia.shiyou.omnisdk.core.setCopyAssetsToFiles
import com.velberia.shiyou.omnisdk.core.setCpsOriginal
import com.velberia.shiyou.omnisdk.core.setHasOmniPrivacy
import com.velberia.shiyou.omnisdk.core.setOmniPrivacyContent
import com.velberia.shiyou.omnisdk.core.channel.ChannelManager
import com.velberia.shiyou.omnisdk.core.config.InternalDebugData
import com.velberia.shiyou.omnisdk.core.config.SDKConfigInfo
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.entity.PrivacyModel
import com.velberia.shiyou.omnisdk.core.entity.SupportPlatform
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager
import java.io.File
import java.util.Locale

/**
 * Private constructor; the one instance is created in SingletonHolder and exposed through the
 * companion.
 */
class InitManager private constructor() {
    object SingletonHolder {
        val instance = InitManager()
    }

    companion object {
        private const val TAG = "InitManager# "

        @JvmField
        val instance: InitManager = SingletonHolder.instance

        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * Reading this before init reaches its last step throws UninitializedPropertyAccessException,
     * as it does when init returned early because parse gave null.
     */
    lateinit var supportPlatform: SupportPlatform
        private set

    private fun copyAssetsToFiles(context: Context) {
        // assets.open throws if the asset is absent, and nothing here catches it, so the exception
        // leaves parse or init.
        FileUtils.copyFile(context.assets.open("shiyou/project_config.json"), getProjectFile(context))
    }

    /**
     * 拉取本地调试模式
     */
    private fun fetchLocalDebugMode(context: Context): Boolean {
        // The external debug file is checked only after the privacy agreement has been shown;
        // before that the result is always SDKInfo.isDebug.
        if (SharePreferenceUtils.isShowedPrivacyAgreement(context)) {
            try {
                val debugFile = File(context.getExternalFilesDir(null), "OmniSdkDebug.json")
                if (debugFile.exists()) {
                    Log.e("OmniSDK-Debug", "Open OmniSDK Debug Log.(注意发版请关闭日志开关!!!)")
                    val debugData = debugFile.fromJson(InternalDebugData::class.java)
                    // Once the debug file exists, its parsed flag wins over SDKInfo.isDebug; any
                    // exception while reading it falls through to SDKInfo.isDebug instead.
                    return debugData?.debugMode.toBoolean()
                }
            } catch (e: Exception) {
            }
        }
        return SDKInfo.isDebug
    }

    private suspend fun fetchPrivacy(context: Context, privacyApi: String): Boolean {
        // An empty API clears the stored flag, so privacy text saved on an earlier launch is no
        // longer marked as present.
        if (privacyApi.isEmpty()) {
            // clear sp.
            SharePreferenceUtils.setHasOmniPrivacy(context, false)
            LogUtils.iNotReleased(TAG) { "privacyApi is empty." }
            return false
        }
        val client = HttpClient().newBuilder().context(context).url(privacyApi).build()
        // Network, Retrofit and parse failures all collapse to a null PrivacyModel, so every
        // failure ends in the flag-clearing path below.
        val privacy = runCatching {
            val service = client.buildRetrofit(client.buildClient(client.interceptors)).create(ApiService::class.java)
            // With no query params the one-argument get overload is used; otherwise the params map
            // is sent too.
            val response = if (client.params.isEmpty()) {
                service.get(client.url)
            } else {
                service.get(client.url, client.params)
            }
            if (client.isResponseSuccess(response)) {
                client.responseString(response)?.let { json ->
                    try {
                        Gson().fromJson<PrivacyModel>(json, object : TypeToken<PrivacyModel>() {}.type)
                    } catch (e: JsonParseException) {
                        if (DEBUG_MODE) {
                            e.printStackTrace()
                        }
                        null
                    } catch (e: Exception) {
                        if (DEBUG_MODE) {
                            e.printStackTrace()
                        }
                        null
                    }
                }
            } else {
                null
            }
        }.onFailure {
            if (DEBUG_MODE) {
                it.printStackTrace()
            }
        }.getOrNull()
        // Content is stored only when non-empty; the title is prepended to it.
        privacy?.privacyData?.run {
            if (!content.isNullOrEmpty()) {
                val realTitle = when {
                    title.isEmpty() -> ""
                    // A title such as "<b>Terms</b>" contains "</" and is kept as HTML, while
                    // "Terms" becomes a centered h1 wrapped in p.
                    title.contains("</") -> title
                    else -> "<p><h1 style=\"text-align:center\">${title}</h1></p>"
                }
                SharePreferenceUtils.setOmniPrivacyContent(context, realTitle + content)
                SharePreferenceUtils.setHasOmniPrivacy(context, true)
                return true
            }
        }
        // clear sp.
        SharePreferenceUtils.setHasOmniPrivacy(context, false)
        LogUtils.iNotReleased(TAG) { "no privacy url." }
        return false
    }

    private fun initChannel(channels: List<ChannelEntity>) {
        ChannelManager.getInstance().load(channels)
    }

    /**
     * The untyped project is serialized to JSON and read back as SDKConfigInfo, and is also turned
     * into a map. Any !! on null throws a NullPointerException that the catch below only prints,
     * so every later step is skipped.
     */
    private suspend fun initConfigInfo(projectModel: Any?, context: Context) {
        try {
            val jsonStr = projectModel!!.toJson()
            val configInfo = jsonStr.fromJson<SDKConfigInfo>()!!
            val configInfoMap = projectModel.toMap()!!
            DEBUG_MODE = configInfo.debugMode.toBoolean()
            // 没获取到cps
            if (SharePreferenceUtils.getCpsOriginal(context).isEmpty()) {
                LogUtils.dNotReleased(TAG) { "write cps into sp." }
                // The channel read from the package takes priority; omniChannelName is used only
                // when the reader returns null.
                val channel = ChannelReaderUtil.getChannel(context) ?: configInfo.omniChannelName
                // 写入sp
                SharePreferenceUtils.setCpsOriginal(context, channel)
            }
            // load
            SDKInfo.loadConfig(configInfo, configInfoMap, context)
            // The boolean result is not used; what counts is the stored content and the flag.
            fetchPrivacy(context, configInfo.omniPrivacyApi)
            DEBUG_MODE = fetchLocalDebugMode(context)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each call appends to SDK_NAME, so "X" becomes "X_EN" for OMNI_EN. OMNI_EN and SG share the
     * SG URLs; OMNI_CN and XG share the XG URLs, and any other value changes nothing.
     */
    private fun initPlatform(platform: SupportPlatform) {
        when (platform) {
            SupportPlatform.OMNI_EN -> {
                SDK_NAME += "_EN"
                UrlManager.getInstance().initSGUrls()
            }
            SupportPlatform.SG -> {
                SDK_NAME += "_SG"
                UrlManager.getInstance().initSGUrls()
            }
            SupportPlatform.OMNI_CN -> {
                SDK_NAME += "_CN"
                UrlManager.getInstance().initXGUrls()
            }
            SupportPlatform.XG -> {
                SDK_NAME += "_XG"
                UrlManager.getInstance().initXGUrls()
            }
            else -> {
            }
        }
    }

    private fun initPlugin(plugins: List<PluginEntity>) {
        PluginManager.getInstance().load(plugins)
    }

    /**
     * 获取配置信息
     */
    private fun parse(context: Context): ProjectModel? {
        val projectFile = getProjectFile(context)
        // The asset is copied again if the file is missing; the second check returns null if the
        // copy still did not produce it.
        if (!projectFile.exists()) {
            copyAssetsToFiles(context)
        }
        if (!projectFile.exists()) {
            return null
        }
        val content = FileUtils.readFile(projectFile)
        var project: ProjectModel? = null
        // An empty file throws only when DEBUG_MODE is set; otherwise it yields null. At this
        // point DEBUG_MODE still holds its value from before initConfigInfo runs in this call.
        if (content.isEmpty()) {
            val errMsg = SDK_NAME + "SDK initialized, Failed to parse [project_config.json], please check if the file format is correct."
            if (DEBUG_MODE) {
                throw SecurityException("$TAG $errMsg")
            }
        } else {
            try {
                // A malformed file is caught and yields null, so init logs a failure and returns.
                project = Gson().fromJson<ProjectModel>(content, object : TypeToken<ProjectModel>() {

                }.type)
            } catch (e: JsonParseException) {
                if (DEBUG_MODE) {
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                if (DEBUG_MODE) {
                    e.printStackTrace()
                }
            }
        }
        return project
    }

    @MainThread
    suspend fun init(context: Context) {
        val versionName = AppUtils.getAppVersionName(context)
        val copyVersionName = SharePreferenceUtils.getCopyAssetsToFiles(context)
        // 判断是否需要复制新文件（版本名不同即复制；按文本比较大小时 "1.10" < "1.9"）
        if (copyVersionName.isEmpty() || copyVersionName != versionName) {
            // The version name is saved before the copy, so any change of version name, including
            // a downgrade, triggers exactly one copy.
            SharePreferenceUtils.setCopyAssetsToFiles(context, versionName)
            LogUtils.iNotReleased(TAG) { "copyAssetsToFiles" }
            copyAssetsToFiles(context)
        }
        // 解析配置文件
        val config = parse(context)
        LogUtils.iNotReleased(TAG) { "parse end" }
        LogUtils.iNotReleased(TAG) { "init start" }
        if (config == null) {
            LogUtils.iNotReleased(TAG) { SDK_NAME + "SDK initialized failed." }
            LogUtils.iNotReleased(TAG) { "init end" }
            return
        }
        LogUtils.iNotReleased(TAG) { "init launch start" }
        // 初始化插件
        initPlugin(config.plugin)
        // 初始化渠道注册信息
        initChannel(config.channel)
        // 初始化配置内容
        initConfigInfo(config.project, context)
        // 初始化平台
        supportPlatform = SupportPlatform.valueOf(config.support.toUpperCase(Locale.ROOT))
        initPlatform(supportPlatform)
        LogUtils.iNotReleased(TAG) { "init launch end" }
        LogUtils.iNotReleased(TAG) { SDK_NAME + "SDK initialized successfully." }
        LogUtils.iNotReleased(TAG) { "init end" }
    }

    /**
     * True only for OMNI_CN and XG. It needs init to have set supportPlatform.
     */
    val isCn: Boolean
        get() = supportPlatform == SupportPlatform.OMNI_CN || supportPlatform == SupportPlatform.XG
}
