/*
 * Reads facts about this app and other installed apps from PackageManager, ActivityManager and the
 * current process, and keeps the app name, version name and version code in private fields of the
 * object. getPackageInfo is the shared lookup behind both version readers; it returns null when
 * context.isAgreePrivacy() is false, context.checkNotNull() fails, the name is empty or the lookup
 * throws. getProcessName tries three sources in turn, and isInMainProcess compares its result with
 * the manifest's main process name. Methods catch their exceptions and return a blank, false or
 * null, printing stack traces only when DEBUG_MODE is set.
 */
package com.velberia.shiyou.omnisdk.basic

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Process
import android.text.TextUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.build.SDK_VERSION

object AppUtils {

    /**
     * Cached values, where an empty string means not read yet, so a read that failed is tried
     * again on the next call.
     */
    private var appVersionName: String = ""
    private var appVersionCode: String = ""
    /**
     * Package whose code is held in appVersionCode, so the cached code is used only for that
     * package.
     */
    private var appVersionCodePackage: String = ""
    private var appName: String = ""

    private val TAG: String = "AppUtils# "

    /**
     * 获取包信息
     * @param packageName String
     * @return PackageInfo?
     */
    private fun getPackageInfo(context: Context, packageName: String): PackageInfo? {
        // This check runs before any package lookup, so without privacy agreement both version
        // getters get null and return an empty string.
        if (!context.isAgreePrivacy()) return null
        if (!context.checkNotNull()) {
            return null
        }
        if (TextUtils.isEmpty(packageName)) {
            LogUtils.w(TAG, "packageName ignored")
            return null
        }
        var packageInfo: PackageInfo? = null
        try {
            val pm = context.packageManager
            if (pm != null) {
                // Flags 0 asks only for the basic fields, which include the version name and code
                // that the callers read.
                packageInfo = pm.getPackageInfo(packageName, 0)
            }
        } catch (e: Exception) {
            LogUtils.w(TAG, "get packageInfo succ")
        }
        return packageInfo
    }

    /**
     * 检测app是否安装
     * @param packageName String
     * 包名
     * @return Boolean
     * app是否安装
     */
    fun checkAppInstalled(context: Context, packageName: String): Boolean {
        //Step1进行判空检查
        if (!context.checkNotNull()) {
            return false
        }
        if (TextUtils.isEmpty(packageName)) {
            LogUtils.w(TAG, "packageName ignored")
            return false
        }
        //Step2 检测应用状态
        var isInstalled = false
        try {
            // Scans the whole installed list instead of asking for one package, and the match
            // ignores case, so "Com.Example" finds com.example.
            val packages = context.packageManager.getInstalledPackages(
                //按系统版本选择签名标识，并附带meta-data
                (if (PlatformUtils.is28OrHigher()) PackageManager.GET_SIGNING_CERTIFICATES else PackageManager.GET_SIGNATURES)
                    or PackageManager.GET_META_DATA
            )
            for (info in packages) {
                if (info.packageName != null && packageName.equals(info.packageName, true)) {
                    isInstalled = true
                    break
                }
            }
        } catch (e: Exception) {
            if (DEBUG_MODE) e.printStackTrace()
        }
        return isInstalled
    }

    /**
     * 得到app name
     * @return String
     */
    fun getAppName(context: Context): String {
        if (!context.checkNotNull()) {
            return ""
        }
        // Only a successful read is kept; if the label cannot be loaded, appName stays empty and
        // the lookup runs again on the next call.
        if (appName.isEmpty()) {
            try {
                val packageManager = context.packageManager
                var applicationInfo: ApplicationInfo? = null
                if (packageManager != null) {
                    applicationInfo =
                        packageManager.getApplicationInfo(context.packageName, 0)
                }
                if (applicationInfo != null) {
                    appName = applicationInfo.loadLabel(packageManager).toString()
                }
            } catch (e: PackageManager.NameNotFoundException) {
                if (DEBUG_MODE) e.printStackTrace()
            } catch (e: Exception) {
                if (DEBUG_MODE) e.printStackTrace()
            }
        }
        return appName
    }

    /**
     * 获取指定应用的 versionCode
     * @return String
     */
    fun getAppVersionCode(context: Context, packageName: String = ""): String {
        // The cache holds the value of the package read last, so a call for another package
        // reads that package.
        val name = if (packageName.isEmpty()) context.packageName else packageName
        // Example: after reading app.a, a call for app.b misses here, reads app.b and overwrites
        // both fields, so a later call for app.a reads again.
        if (appVersionCode.isEmpty() || appVersionCodePackage != name) {
            val packageInfo = getPackageInfo(
                context,
                name
            )
            appVersionCodePackage = name
            appVersionCode = if (PlatformUtils.is28OrHigher()) {
                // With no package info this gives "", so it is read again on the next call.
                packageInfo?.longVersionCode?.toString() ?: ""
            } else {
                packageInfo?.versionCode?.toString() ?: ""
            }
        }
        return appVersionCode
    }

    /**
     * 得到app version
     * @return String
     */
    fun getAppVersionName(context: Context): String {
        // This method has no context check of its own; the privacy and null checks happen inside
        // getPackageInfo.
        if (appVersionName.isEmpty()) {
            val packageInfo = getPackageInfo(context, context.packageName)
            appVersionName = packageInfo?.versionName ?: ""
        }
        return appVersionName
    }

    /**
     * 获取清单文件AndroidManifes中的Meta数据内容，即Meta-data中key内容
     * @param key String
     * @return String?
     */
    fun getMetaData(context: Context, key: String): String? {
        try {
            val applicationInfo = context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
            // A key that holds a non-string value, such as a number, is returned as its toString
            // text; an absent key gives null, and a missing meta-data bundle throws, is caught and
            // also gives null.
            if (applicationInfo.metaData.containsKey(key)) {
                return applicationInfo.metaData[key].toString()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            if (DEBUG_MODE) e.printStackTrace()
        } catch (e: Exception) {
            if (DEBUG_MODE) e.printStackTrace()
        }
        return null
    }

    /**
     * 根据当前进程ID去查找含该进程ID的运行进程信息
     * @return String
     */
    fun getProcessName(context: Context, mIsAgreePrivacy: Boolean): String {
        //新api
        if (PlatformUtils.greaterEqualP()) {
            LogUtils.d(TAG, DEBUG_MODE, "NewAPI for processName")
            // From Android P on, the framework call gives the name directly, before the privacy
            // gate below is reached.
            return Application.getProcessName()
        }

        //旧api
        try {
            //使用反射调用的方式返回进程名
            val classAct = Class.forName(
                "android.app.ActivityThread",
                false,
                Application::class.java.classLoader
            )
            // currentProcessName is static, so invoke gets a null receiver; any failure falls
            // through to the ActivityManager route.
            val method = classAct.getDeclaredMethod("currentProcessName")
            method.isAccessible = true
            val result = method.invoke(null)
            if (result is String) {
                LogUtils.d(TAG, DEBUG_MODE, "ActivityThread for processName")
                return result
            }
        } catch (e: Throwable) {
            if (DEBUG_MODE) e.printStackTrace()
        }

        //使用旧API
        //未同意隐私政策，直接返回，不访问
        if (!mIsAgreePrivacy) {
            LogUtils.d(TAG, DEBUG_MODE, "isAgreePrivacy false for processName")
            return ""
        }

        val pid = Process.myPid()
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE)
        if (activityManager != null) {
            //getRunningAppProcesses检测结果可能为null
            val runningAppProcesses = (activityManager as ActivityManager).runningAppProcesses
            if (!runningAppProcesses.isNullOrEmpty()) {
                for (processInfo in runningAppProcesses) {
                    // Finds this process by its pid among the running processes that
                    // ActivityManager reports.
                    if (processInfo.pid == pid) {
                        LogUtils.d(TAG, DEBUG_MODE, "runningAppProcesses for processName")
                        return processInfo.processName
                    }
                }
            }
        }
        LogUtils.d(TAG, DEBUG_MODE, "Failed for processName")
        return ""
    }

    /**
     * 获取sdk版本
     */
    fun getSDKVersion(): String {
        return SDK_VERSION
    }

    /**
     * 获取给指定包名的第一个已显示的分享程序信息
     */
    fun getShareResolveInfo(context: Context, packageName: String): ResolveInfo? {
        // The package match below is exact and case-sensitive, unlike in checkAppInstalled; the
        // first ACTION_SEND text/plain activity of that package is returned.
        if (packageName.isEmpty()) return null
        try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.type = "text/plain"
            val pm = context.packageManager // 获得PackageManager对象
            // 通过query
            val resInfo = pm.queryIntentActivities(
                intent,
                0
            )
            for (resolveInfo in resInfo) {
                if (packageName == resolveInfo.activityInfo.packageName) {
                    return resolveInfo
                }
            }
        } catch (e: Exception) {
            if (DEBUG_MODE) e.printStackTrace()
        }
        return null
    }

    fun isInMainProcess(context: Context, mIsAgreePrivacy: Boolean): Boolean {
        val mainProcessName = context.applicationInfo.processName
        val processName = getProcessName(context, mIsAgreePrivacy)
        LogUtils.d(TAG, DEBUG_MODE, "mainProcessName: $mainProcessName == $processName")
        // An unknown process name counts as main: when getProcessName returns "" this gives true,
        // while "com.app:push" against "com.app" gives false.
        return (processName.isEmpty() || mainProcessName == processName)
    }
}
