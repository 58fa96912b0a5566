/*
 * Answers connectivity questions from ConnectivityManager and TelephonyManager. On API 23 and
 * above it uses the Network API, and below that level it uses the older NetworkInfo API.
 * getConnectedNetworkType combines the three checks into one code. Each check returns false
 * instead of throwing when the context check fails, a system service is missing or any exception
 * occurs, and prints the stack trace only in DEBUG_MODE.
 */
package com.velberia.shiyou.omnisdk.basic

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager

import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE

internal object NetworkUtils {
    /**
     * Tag prefix for debugD calls, which log nothing in this build because LogUtils.debugD has an
     * empty body, so their lambdas never run.
     */
    private val TAG = "${this::class.java.simpleName}# "

    /**
     * Returns 0 when disconnected, 1 for Wi-Fi, 2 for mobile data and 3 for any other connection;
     * Wi-Fi is tested first, so a device with both reports 1.
     */
    fun getConnectedNetworkType(context: Context): Int {
        return if (isConnected(context)) {
            if (isWifiConnected(context)) {
                1
            } else if (isPhoneDataConnected(context)) {
                2
            } else {
                3
            }
        } else {
            0
        }
    }

    fun isConnected(context: Context): Boolean {
        if (!context.checkNotNull()) {
            return false
        }
        try {
            val systemService = context.getSystemService(Context.CONNECTIVITY_SERVICE)
            if (systemService == null) {
                return false
            } else {
                val connectivityManager = systemService as ConnectivityManager
                // On API 23 and above, the active network must exist and also appear in
                // allNetworks to count as connected.
                if (PlatformUtils.is23OrHigher()) {
                    val activeNetwork = connectivityManager.activeNetwork
                        ?: return false
                    val allNetworks = connectivityManager.allNetworks
                    var found = false
                    val size = allNetworks.size
                    var index = 0
                    while (index < size) {
                        val network = allNetworks[index]
                        ++index
                        if (network == activeNetwork) {
                            found = true
                            break
                        }
                    }
                    if (!found) {
                        return false
                    }
                } else {
                    // Below API 23, the active NetworkInfo must be present and report isConnected.
                    val info = connectivityManager.activeNetworkInfo
                    if (info == null) {
                        return false
                    }
                    if (!info.isConnected) {
                        return false
                    }
                }
            }
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
            return false
        }
        return true
    }

    fun isPhoneDataConnected(context: Context): Boolean {
        if (!context.checkNotNull()) {
            return false
        }
        try {
            val systemService = context.getSystemService(Context.TELEPHONY_SERVICE)
            if (systemService == null) {
                return false
            } else {
                val dataState = (systemService as TelephonyManager).dataState
                LogUtils.debugD({ TAG + "isPhoneDataConnected# " }, { "isPhoneDataConnected: Network Type: " + dataState })
                // Every data state other than DATA_DISCONNECTED, including connecting or
                // suspended, counts as connected.
                return dataState != TelephonyManager.DATA_DISCONNECTED
            }
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
            return false
        }
    }

    fun isWifiConnected(context: Context): Boolean {
        if (!context.checkNotNull()) {
            return false
        } else {
            try {
                val systemService = context.getSystemService(Context.CONNECTIVITY_SERVICE)
                if (systemService == null) {
                    return false
                } else {
                    val connectivityManager = systemService as ConnectivityManager
                    if (PlatformUtils.is23OrHigher()) {
                        val activeNetwork = connectivityManager.activeNetwork ?: return false
                        LogUtils.debugD({ TAG + "isWifiConnected# " }, { "Connected Network: $activeNetwork" })
                        // Wi-Fi here means the active network has the Wi-Fi transport; a null
                        // capabilities result yields false.
                        return connectivityManager.getNetworkCapabilities(activeNetwork)?.hasTransport(
                            NetworkCapabilities.TRANSPORT_WIFI) ?: false
                    } else {
                        // The legacy NetworkInfo API, used below API 23.
                        val networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                            ?: return false
                        LogUtils.debugD({ TAG + "isWifiConnected# " }, { "networkInfo.isConnected: " + networkInfo.isConnected })
                        // The Wi-Fi NetworkInfo is looked up by type, so it can report connected
                        // even when another network is the active one.
                        return networkInfo.isConnected
                    }
                }
            } catch (e: Exception) {
                if (DEBUG_MODE) {
                    e.printStackTrace()
                }
                return false
            }
        }
    }
}
