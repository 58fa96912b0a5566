/*
 * Routes a share request to a plugin, the current channel or an Android send intent.
 * launchShareEntryUi hands a comma-separated platform list to OmniShareEntryActivity, storing the
 * activity and callback on the singleton. A single platform name goes straight to share. On the
 * main dispatcher, share first turns screenshot and local images into content uri strings by
 * overwriting shareParam.imageUri. It then tries targets in a fixed order and falls back to
 * shareSystemIntent, which builds an ACTION_SEND intent and reports success as soon as it has
 * started the activity.
 */
package com.velberia.shiyou.omnisdk.project.manager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.core.content.FileProvider
import com.velberia.shiyou.omnisdk.basic.AppUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.screenshot
import com.velberia.shiyou.omnisdk.basic.startSafeActivity
import com.velberia.shiyou.omnisdk.basic.toBitmap
import com.velberia.shiyou.omnisdk.basic.toUri
import com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback
import com.velberia.shiyou.omnisdk.core.channel.Channel
import com.velberia.shiyou.omnisdk.core.channel.ChannelManager
import com.velberia.shiyou.omnisdk.core.config.ChannelFunctionName
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.entity.ShareImageType
import com.velberia.shiyou.omnisdk.core.entity.ShareParam
import com.velberia.shiyou.omnisdk.core.entity.ShareType
import com.velberia.shiyou.omnisdk.core.interfaces.IShare
import com.velberia.shiyou.omnisdk.core.permission.PermissionHelper
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager
import com.velberia.shiyou.omnisdk.project.ui.OmniShareEntryActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.lang.ref.WeakReference

/**
 * The constructor is private, so the single instance comes from SingletonHolder, exposed through
 * instance and getInstance().
 */
class ShareManager private constructor() {

    object SingletonHolder {
        val holder: ShareManager = ShareManager()
    }

    /**
     * These are set only on the multi-platform path of launchShareEntryUi, and nothing in this
     * class clears them.
     */
    internal var cacheActivity: WeakReference<Activity>? = null
    internal var cacheCallback: ResponseCallback? = null

    companion object {

        private const val TAG = "ShareManager# "

        /**
         * Splitting on this turns "system,line" into the list ["system", "line"].
         */
        const val PLATFORM_DELIMITER = ","

        /**
         * This key wraps a Bundle that holds the platform list under SHARE_PLATFORM_KEY and the
         * ShareParam under SHARE_PARAM_KEY, so ShareParam must be Serializable.
         */
        const val SHARE_BUNDLE_KEY = "share_bundle_key"
        const val SHARE_PLATFORM_KEY = "share_platform_key"
        const val SHARE_PARAM_KEY = "share_param_key"

        @JvmField
        val instance = SingletonHolder.holder

        @JvmStatic
        fun getInstance() = instance
    }

    fun launchShareEntryUi(
        activity: Activity,
        platform: String,
        shareParam: ShareParam,
        callback: ResponseCallback
    ) {
        if (DEBUG_MODE) {
            Log.d(
                "OmniSDK=> $TAG", "start to share [ Platform(${platform}) , ${shareParam} ]"
            )
        }
        // A comma in the platform string means several targets, so the choice goes to the entry
        // screen. A single name is shared directly. The activity is held weakly so this singleton
        // does not keep it alive once the caller is gone; the callback is held until the entry
        // screen ends, as callers hand in a wrapper that nothing else keeps.
        if (platform.contains(PLATFORM_DELIMITER)) {
            cacheActivity = WeakReference(activity)
            cacheCallback = callback
            val intent = Intent(activity, OmniShareEntryActivity::class.java)
            if (platform.isNotBlank()) {
                val bundle = Bundle().apply {
                    // split does not trim, so "system, line" yields "system" and " line", with the
                    // leading space kept.
                    putStringArrayList(SHARE_PLATFORM_KEY, ArrayList(platform.split(PLATFORM_DELIMITER)))
                    putSerializable(SHARE_PARAM_KEY, shareParam)
                }
                intent.putExtra(SHARE_BUNDLE_KEY, bundle)
            }
            activity.startSafeActivity(intent)
        } else {
            share(activity, platform, shareParam, callback)
        }
    }

    /**
     * This returns at once, because the work runs in a new main-thread coroutine and results come
     * only through callback. It changes shareParam.imageUri in place, so the caller's object ends
     * up holding the rewritten uri.
     */
    internal fun share(
        activity: Activity,
        platform: String,
        shareParam: ShareParam,
        callback: ResponseCallback
    ) {
        CoroutineScope(Dispatchers.Main).launch {

            if (DEBUG_MODE) {
                Log.i("OmniSDK=> $TAG", "platform: $platform , $shareParam")
            }

            // Only SCREENSHOT and LOCAL images are rewritten here. A NETWORK imageUri passes
            // through unchanged and is converted later in shareSystemIntent.
            if (shareParam.type == ShareType.IMAGE) {

                //截屏
                if (isScreenshotShare(shareParam.imageType)) {
                    // The storage permission is checked before the screenshot is taken, and its
                    // absence fails with shareFailedWithSdCard rather than shareFailed.
                    if (!PermissionHelper.hasStoragePermission(activity)) {
                        if (DEBUG_MODE) {
                            Log.e(
                                "OmniSDK=> $TAG",
                                "${shareParam}.imageUri no write_external_storage permission"
                            )
                        }
                        callback.onFailure(OmniResponseCode.shareFailedWithSdCard)
                        return@launch
                    }

                    if (DEBUG_MODE) {
                        Log.d("OmniSDK=> $TAG", "start to do screenshot")
                    }

                    val bitmap = activity.screenshot()
                    val uri = bitmap?.toUri(activity)
                    // Without a screenshot or its uri there is nothing to share.
                    if (uri == null) {
                        callback.onFailure(OmniResponseCode.shareFailed)
                        return@launch
                    }
                    // The screenshot's uri replaces imageUri, so whichever plugin, channel or
                    // system target is picked below receives it.
                    shareParam.imageUri = uri.toString()

                }
                //本地分享，通过 FileProvider 获取已授权的 uri
                else if (isLocalImageShare(shareParam.imageType)) {
                    val file = File(shareParam.imageUri)
                    if (DEBUG_MODE) {
                        Log.d(
                            "OmniSDK=> $TAG", "local image ${file.path}, exists: ${file.exists()}"
                        )
                    }
                    // The authority must match a FileProvider declared under the package name plus
                    // ".omnisdk.FILE_PROVIDER". A file outside that provider's configured paths
                    // fails the share.
                    val authUri = try {
                        FileProvider.getUriForFile(
                            activity, activity.packageName + ".omnisdk.FILE_PROVIDER", file
                        )
                    } catch (e: IllegalArgumentException) {
                        callback.onFailure(OmniResponseCode.shareFailed)
                        return@launch
                    }
                    shareParam.imageUri = authUri.toString()
                }

            }


            // The fixed names "system" and "line" skip the plugin and channel lookup entirely.
            if (platform == "system") {
                shareSystemIntent(activity, platform, shareParam, callback)

            } else if (platform == "line") {
                // For "line", the package name is passed as the platform, so shareClassName and
                // fillSendIntent aim the intent at that app.
                shareSystemIntent(activity, "jp.naver.line.android", shareParam, callback)

            } else {
                //优先查找插件
                val plugin: IShare? = PluginManager.instance.getPlugin(platform)
                if (plugin != null) {
                    plugin.share(activity, shareParam, callback)

                } else {
                    //未找到插件，尝试渠道
                    val channel: Channel? = ChannelManager.instance.channel
                    if (channel != null && isChannelSupportShare(channel)) {
                        channel.share(activity, shareParam, callback)

                    } else {
                        //尝试系统分享
                        shareSystemIntent(activity, platform, shareParam, callback)
                    }
                }
            }
        }
    }

    /**
     * Returns the activity class that AppUtils resolves as the share target in packageName, or
     * null when none is found.
     */
    private fun shareClassName(context: Context, packageName: String): String? {
        return AppUtils.getShareResolveInfo(context, packageName)?.activityInfo?.name
    }

    /**
     * Fills in a send intent, aimed at the resolved activity when one is known
     */
    private fun fillSendIntent(
        intent: Intent, className: String?, packageName: String, subject: String?
    ) {
        intent.setAction(Intent.ACTION_SEND)
        // With a null className neither package nor class is set, so the intent stays implicit.
        if (className != null) {
            intent.setPackage(packageName)
            intent.setClassName(packageName, className)
        }
        // A null subject is still stored as the EXTRA_SUBJECT value.
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
    }

    /**
     * share with system intent
     */
    private fun shareSystemIntent(
        activity: Activity, platform: String, param: ShareParam, callback: ResponseCallback
    ) {
        // Only NETWORK images need storage permission at this point, because screenshot permission
        // was already checked in share.
        if (isNetworkUrlShare(param.imageType) && !PermissionHelper.hasStoragePermission(activity)) {
            callback.onFailure(OmniResponseCode.shareFailedWithSdCard)
            return
        }
        // The className is looked up once and shared by both the IMAGE and LINK branches.
        val className = shareClassName(activity, platform)

        when (param.type) {
            ShareType.IMAGE -> {

                // The image case runs in its own main-thread coroutine, so shareSystemIntent
                // returns before the callback fires.
                CoroutineScope(Dispatchers.Main).launch {
                    val uri: Uri?
                    when (param.imageType) {
                        // If the bitmap or its uri cannot be produced, uri stays null and the
                        // intent is still sent with a null EXTRA_STREAM.
                        ShareImageType.NETWORK -> {
                            uri = param.imageUri.toBitmap()?.toUri(activity)
                        }
                        // By this point LOCAL and SCREENSHOT imageUri values hold content uri
                        // strings written by share, which are parsed back here.
                        ShareImageType.LOCAL, ShareImageType.SCREENSHOT -> {
                            uri = param.imageUri.toUri()
                        }
                        else -> uri = null
                    }

                    val intent = Intent()
                    fillSendIntent(intent, className, platform, param.title)

                    intent.putExtra(Intent.EXTRA_TEXT, param.description)
                    intent.putExtra(Intent.EXTRA_STREAM, uri)
                    intent.setType("image/*")
                    // the FileProvider uri of a local image is readable only with this grant
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                    activity.startSafeActivity(intent)
                    // Success is reported right after startSafeActivity returns, not when the user
                    // finishes sharing.
                    callback.onSuccess()
                }

            }
            ShareType.LINK -> {
                val shareIntent = Intent()
                fillSendIntent(shareIntent, className, platform, param.title)
                // Description and link are joined with '#'; for example, description "Join" and
                // link "L" give "Join#L".
                shareIntent.putExtra(Intent.EXTRA_TEXT, "${param.description}#${param.link}")
                shareIntent.setType("text/plain")
                activity.startSafeActivity(shareIntent)
                callback.onSuccess()
            }
            else -> callback.onFailure(Pair(1600, "no share type"))
        }

    }

    /**
     * Each of these helpers is an exact enum match, so each image type satisfies at most one of
     * them.
     */
    private fun isLocalImageShare(type: ShareImageType) = type == ShareImageType.LOCAL

    private fun isNetworkUrlShare(type: ShareImageType) = type == ShareImageType.NETWORK

    private fun isScreenshotShare(type: ShareImageType) = type == ShareImageType.SCREENSHOT

    /**
     * The channel counts as share-capable if it reports either function, checked by enum name.
     */
    private fun isChannelSupportShare(channel: Channel) =
        channel.isSupported(ChannelFunctionName.INTEGRATED_SHARE.name) || channel.isSupported(
            ChannelFunctionName.SINGLETON_SHARE.name
        )

}
