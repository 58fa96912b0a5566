/*
 * Reads the Google Play advertising ID on the IO dispatcher. When the ID is non-empty and passes
 * isDeviceIdIllegal, it is stored in SharePreferenceUtils.deviceId. fetchId is the entry point and
 * getAdId does the actual lookup, so any exception from the lookup becomes a false result.
 */
package com.velberia.shiyou.omnisdk.plugin.account.utils

import android.content.Context
import androidx.annotation.Keep
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.isDeviceIdIllegal
import com.velberia.shiyou.omnisdk.basic.resumeIfActive
import com.velberia.shiyou.omnisdk.basic.deviceId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.IOException

class GoogleAIdUtil {
    private val tag = "GoogleAIdUtil# "

    @Throws(
        GooglePlayServicesNotAvailableException::class,
        GooglePlayServicesRepairableException::class,
        IOException::class
    )
    /**
     * getAdvertisingIdInfo runs synchronously inside the block and blocks the calling thread,
     * which is why fetchId calls this only from Dispatchers.IO. Exceptions it throws propagate out
     * of the block to fetchId's catch.
     */
    private suspend fun getAdId(context: Context): String? =
        suspendCancellableCoroutine { continuation ->
            continuation.resumeIfActive(AdvertisingIdClient.getAdvertisingIdInfo(context).id)
        }

    // Reads the advertising ID and stores it as the device ID; false if it is missing, illegal or unreadable.
    @Keep
    @JvmName("fetchId")
    suspend fun fetchId(context: Context): Boolean =
        withContext(Dispatchers.IO) {
            try {
                val deviceId = getAdId(context)
                // An empty ID is rejected before isDeviceIdIllegal is checked.
                if (deviceId.isNullOrEmpty() || deviceId.isDeviceIdIllegal())
                    return@withContext false

                // This is the only write, so every false result leaves the stored device ID
                // untouched.
                SharePreferenceUtils.deviceId = deviceId

            } catch (e: Exception) {
                if (DEBUG_MODE)
                    e.printStackTrace()
                return@withContext false
            }
            true
        }

}
