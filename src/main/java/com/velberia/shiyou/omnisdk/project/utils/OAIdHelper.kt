/*
 * Reads the device's OAID through reflection on an optional identifier library and stores it in
 * shared preferences. loadSecurityLibrary loads the library's native part: it tries a fixed list
 * of names and loads the first one the app's class loader can find. fetchOAId runs only on Android
 * Q and above. It posts work to the main thread, which resolves the helper and listener classes
 * and wraps IIdentifierListener in a dynamic proxy of the listener interface. It then tries
 * InitCert with a PEM file from assets and calls InitSdk, which has two possible signatures. The
 * ID arrives through the proxy's OnSupport call. Both entry points return at once while a
 * non-blank OAID is already stored.
 */
package com.velberia.shiyou.omnisdk.project.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.velberia.shiyou.omnisdk.basic.FileUtils
import com.velberia.shiyou.omnisdk.basic.PlatformUtils
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.basic.isDeviceIdIllegal
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.getOAId
import com.velberia.shiyou.omnisdk.core.setOAId
import dalvik.system.PathClassLoader
import java.io.ByteArrayInputStream
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.security.cert.CertificateException
import java.security.cert.CertificateExpiredException
import java.security.cert.CertificateFactory
import java.security.cert.CertificateNotYetValidException
import java.security.cert.X509Certificate
import java.text.SimpleDateFormat

/**
 * For Android Q and above. <br/>
 * Get the OAID by MDID-Library
 */
object OAIdHelper {
    private const val tag = "OAIdHelper#"
    /**
     * Fully qualified names resolved with Class.forName at run time, so the library need not be on
     * the compile classpath; the older listener name is tried only when the newer one fails to
     * load.
     */
    private const val class_oaIdHelper = "com.bun.miitmdid.core.MdidSdkHelper"
    private const val class_listener = "com.bun.miitmdid.interfaces.IIdentifierListener"
    private const val class_oldListener = "com.bun.supplier.IIdentifierListener"


    /**
     * fetch OAID
     */
    fun fetchOAId(context: Context) {
        //already has OAID
        if (SharePreferenceUtils.getOAId(context).isNotBlank()){
            return
        }

        //OAID-SDK NOT supported before this version
        if (!PlatformUtils.greaterEqualQ()){
            // Below Android Q the method returns without posting anything.
            return
        }

        // fetchOAId returns before any of this runs; every failure inside the posted block is
        // swallowed or only logged.
        Handler(Looper.getMainLooper()).post { // main-thread
            var midSDKHelper: Class<*>? = null
            try {
                midSDKHelper = Class.forName(class_oaIdHelper)
            } catch (e: Exception) {
            }

            var identifyListener: Class<*>? = null
            try {
                identifyListener = Class.forName(class_listener)
            } catch (e: Exception) {
                try {
                    identifyListener = Class.forName(class_oldListener)
                } catch (e: Exception) {
                }
            }

            // Both classes are required; if either failed to load, nothing further is attempted.
            if (identifyListener == null || midSDKHelper == null) {
                if (DEBUG_MODE) Log.w("OmniSDK=> $tag", "midSDKHelper or identifyListener is null\uff0clibrary unload.")
                return@post
            }

            var iiProxy: Any? = null
            try {
                // Every call the library makes on this proxy is routed to
                // IIdentifierListener.invoke; if creation throws, iiProxy stays null.
                iiProxy = Proxy.newProxyInstance(
                    identifyListener.classLoader,
                    arrayOf(identifyListener), IIdentifierListener(context)
                )
            } catch (e: Exception) {

            }

            // The measured time covers both the InitCert attempt and the InitSdk call.
            val startTime = System.currentTimeMillis()

            // 判断OAID的证书文件是否被初始化
            // 如果没有初始化，SDK 不能正常调用，该步骤可选
            try {
                // If InitCert does not exist, exactMethod throws and the catch below logs it;
                // control still goes on to InitSdk.
                val certInit = exactMethod(
                    midSDKHelper, "InitCert",
                    Context::class.java,
                    String::class.java
                )
                // The asset name is derived from the package, e.g. package a.b.game reads the
                // asset a.b.game.cert.pem.
                val name = context.packageName + ".cert.pem"
                val content = FileUtils.readFileFromAssets(context, name)
                if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "initCert: $certInit")
                // getCertInfo runs before the blank check and only feeds the debug log.
                if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "initCert-certInfo: ${getCertInfo(content)}")
                if (content.isNotBlank()) {
                    // The Class object is passed as receiver, which Method.invoke ignores for a
                    // static method.
                    val hasCert = certInit.invoke(midSDKHelper, context, content)
                    if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "hasCert: $hasCert")
                }
            } catch (e: Exception) {
                if (DEBUG_MODE) e.printStackTrace()
                if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "no InitCert.")
            }
            var code: Any? = null
            try {
                // Kotlin's Boolean::class.java is the primitive boolean type, so this looks up
                // InitSdk(Context, boolean, listener).
                val initSDK: Method = exactMethod(
                    midSDKHelper, "InitSdk", Context::class.java, Boolean::class.java,
                    identifyListener
                )
                if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "initSDK: $initSDK")
                code = initSDK.invoke(
                    midSDKHelper, context, true, iiProxy
                )
            } catch (e: Exception) {
                if (DEBUG_MODE) e.printStackTrace()
                // Any exception from the three-argument lookup or call, including one thrown
                // inside InitSdk, triggers this six-argument attempt.
                try {
                    // fall back to the six-argument InitSdk
                    val initSDK2: Method = exactMethod(
                        midSDKHelper, "InitSdk",
                        Context::class.java,
                        java.lang.Boolean.TYPE,
                        java.lang.Boolean.TYPE,
                        java.lang.Boolean.TYPE,
                        java.lang.Boolean.TYPE,
                        identifyListener
                    )
                    if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "initSDK: $initSDK2")
                    // The first flag is true and the other three are false, matching the single
                    // true passed to the shorter form.
                    code = initSDK2.invoke(
                        midSDKHelper,
                        context,
                        true,
                        false,
                        false,
                        false,
                        iiProxy
                    )
                } catch (e2: Exception) {
                    if (DEBUG_MODE) e2.printStackTrace()
                }
            }

            val elapsedTime = System.currentTimeMillis() - startTime
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "consume endTime: $elapsedTime")

            // The boxed return value is compared by equality with the Int constants; if both
            // InitSdk attempts failed, code is null and the else branch logs it.
            when (code) {
                INIT_ERROR_CERT_ERROR -> if (DEBUG_MODE) Log.w("OmniSDK=> $tag", "cert not init or check not pass")
                INIT_ERROR_DEVICE_NOSUPPORT -> if (DEBUG_MODE) Log.w("OmniSDK=> $tag", "device not supported")
                INIT_ERROR_LOAD_CONFIGFILE -> if (DEBUG_MODE) Log.w("OmniSDK=> $tag", "failed to load config file")
                INIT_ERROR_MANUFACTURER_NOSUPPORT -> if (DEBUG_MODE) Log.w("OmniSDK=> $tag", "manufacturer not supported")
                INIT_ERROR_SDK_CALL_ERROR -> if (DEBUG_MODE) Log.w("OmniSDK=> $tag", "sdk call error")
                INIT_INFO_RESULT_DELAY -> if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "result delay (async)")
                INIT_INFO_RESULT_OK -> if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "result ok (sync)")
                else -> if (DEBUG_MODE) Log.w("OmniSDK=> $tag", "getDeviceIds: unknown code: $code")
            }
        }
    }

    /**
     * Public methods, inherited ones included, are searched first; if none matches, declared
     * methods of the class and then each superclass are tried in turn.
     */
    private fun exactMethod(type: Class<*>, name: String, vararg types: Class<*>): Method {
        try {
            return type.getMethod(name, *types)
        } catch (e: NoSuchMethodException) {
            var tempType: Class<*>? = type
            while (true) {
                try {
                    return tempType!!.getDeclaredMethod(name, *types)
                } catch (e2: NoSuchMethodException) {
                    // When the walk passes the root class, superclass is null and a fresh
                    // NoSuchMethodException is thrown to the caller.
                    tempType = tempType!!.superclass ?: throw NoSuchMethodException()
                }
            }
        }
    }

    /**
     * 加载  oaid库
     */
    fun loadSecurityLibrary(context: Context) {
        //already has OAID
        if (SharePreferenceUtils.getOAId(context).isNotBlank()){
            return
        }

        try {
            var libraryName = ""
            // Names are checked in a fixed order and the first one found wins, so at most one
            // library is loaded.
            if (findLibrary(context, "msaoaidsec") != null) {
                libraryName = "msaoaidsec"
            } else if (findLibrary(
                    context,
                    "nllvm1632808251147706677"
                ) != null
            ) {
                libraryName = "nllvm1632808251147706677"
            } else if (findLibrary(
                    context,
                    "nllvm1630571663641560568"
                ) != null
            ) {
                libraryName = "nllvm1630571663641560568"
            } else if (findLibrary(
                    context,
                    "nllvm1623827671"
                ) != null
            ) {
                libraryName = "nllvm1623827671"
            }
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "midSDK library-name: $libraryName")
            // If no candidate was found the name stays empty and nothing is loaded.
            if (libraryName.isNotEmpty()) {
                System.loadLibrary(libraryName)
            }
        } catch (e: Exception) {
            if (DEBUG_MODE) e.printStackTrace()
        }
    }

    private fun findLibrary(context: Context, libraryName: String?): String? {
        val loader = context.classLoader
        // Returns null when the name is not among the loader's native library paths; a loader that
        // is not a PathClassLoader throws ClassCastException, which loadSecurityLibrary catches.
        return (loader as PathClassLoader).findLibrary(libraryName)
    }

    /**
     * 证书相关信息
     */
    private fun getCertInfo(appCertPem: String): String {
        val certInfo: String
        val inputStream = ByteArrayInputStream(appCertPem.toByteArray())
        val cert: X509Certificate
        cert = try {
            // Blank or malformed PEM text makes generateCertificate throw, and the method returns
            // the format-error marker at once.
            CertificateFactory.getInstance("X.509").generateCertificate(inputStream) as X509Certificate
        } catch (e: CertificateException) {
            return "[Cert Format Error]"
        }
        // Dates are formatted in the device's default locale and time zone.
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        certInfo = """
             Cert: 
             SubjectName: ${cert.subjectX500Principal.name}
             Not Before: ${df.format(cert.notBefore)}
             Not After: ${df.format(cert.notAfter)}
             """.trimIndent()

        try {
            // Validity is checked against the current time; the suffix appended below is
            // [Expired], [NotYetValid] or [Valid].
            cert.checkValidity()
        } catch (e: CertificateExpiredException) {
            return "$certInfo\n[Expired]"
        } catch (e: CertificateNotYetValidException) {
            return "$certInfo\n[NotYetValid]"
        }

        return "$certInfo\n[Valid]"
    }


    /**
     * get Asynchronous OAID
     */
    class IIdentifierListener(var context:Context) :
        InvocationHandler {
        /**
         * Returns null for every call; only OnSupport, in either casing, is acted on, and all
         * other methods are only logged.
         */
        override fun invoke(proxy: Any?, method: Method?, args: Array<Any?>?): Any? {
            if (method == null || args == null) {
                return null
            }

            try {
                if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "IIdentifierListener-method: ${method.name}")
                if (method.name.let { it == "OnSupport" || it == "onSupport" }) {

                    // Two argument layouts are handled: if the first argument is a Boolean, the
                    // supplier is second, e.g. (true, supplier) picks args[1]; otherwise the
                    // supplier is first.
                    val idSupplier = if (args[0] is Boolean) args[1] else args[0]
                    // getOAID is found on the supplier's runtime class; a null result fails the
                    // String cast and lands in the catch below.
                    val oaid = exactMethod(idSupplier!!.javaClass, "getOAID").invoke(idSupplier) as String
                    if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "endTime: " + System.currentTimeMillis())
                    if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "oaid: $oaid")

                    // A blank or illegal ID is not stored, so the stored value stays blank and the
                    // next fetchOAId call tries again.
                    if (oaid.isNotBlank() && !oaid.isDeviceIdIllegal()) {
                        SharePreferenceUtils.setOAId(context, oaid)
                        updatePC(oaid)
                    }
                }
            } catch (e: Exception) {
                if (DEBUG_MODE) e.printStackTrace()
            }
            return null
        }

        /**
         * Copies the ID under the key "oaid" into a preference file chosen by channel name;
         * channels not listed get no copy.
         */
        private fun updatePC(oaid: String) {
            when (SDKInfo.omniChannelName) {
                "bili" -> {
                    SharePreferenceUtils.putString("oaid", oaid, context, "game_oaid")
                }
                "baidu" -> {
                    SharePreferenceUtils.putString("oaid", oaid, context, "bdp_pref")
                }
            }
        }
    }

    /**
     * result codes returned by InitSdk
     */
    private const val INIT_ERROR_MANUFACTURER_NOSUPPORT = 1008611//not supported manufacturer

    private const val INIT_ERROR_DEVICE_NOSUPPORT = 1008612//not supported device

    private const val INIT_ERROR_LOAD_CONFIGFILE = 1008613//failed to load config

    /**
     * With this code the ID is delivered later through the proxy's OnSupport call rather than
     * during InitSdk.
     */
    private const val INIT_INFO_RESULT_DELAY = 1008614//result delay (async)

    private const val INIT_INFO_RESULT_OK = 1008610//result ok (sync)

    private const val INIT_ERROR_SDK_CALL_ERROR = 1008615//sdk call error

    private const val INIT_ERROR_CERT_ERROR = 1008616//cert not init or check not pass

}
