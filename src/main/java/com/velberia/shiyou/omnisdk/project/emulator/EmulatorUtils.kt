/*
 * Eager singleton whose readSysProperty runs check on a fresh thread; check builds one CheckResult
 * per signal through the small check helpers, which read Build fields, system properties through
 * property, sensors and package features, then folds the results into a JSON string. Each signal
 * is graded RESULT_EMULATOR, RESULT_MAYBE_EMULATOR or RESULT_UNKNOWN, and only the first two count
 * as suspects. The checking flag is the only mutable state and keeps one check running at a time.
 */
package com.velberia.shiyou.omnisdk.project.emulator

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.project.callback.EmulatorCallback
import org.json.JSONObject
import java.util.Locale

/**
 * Emulator check from system properties and device traits. A definite emulator sign (qemu kernel,
 * emulator hardware) decides at once; otherwise every suspect trait counts one and the device is
 * taken for an emulator when the count reaches suspectNum. The result goes to the callback as
 * JSON: isEmulator, suspectCount, suspectNum and the values read.
 */
class EmulatorUtils private constructor() {

    /**
     * The three grades a check can give; RESULT_MAYBE_EMULATOR and RESULT_EMULATOR both add to
     * suspectCount, while RESULT_UNKNOWN adds nothing.
     */
    companion object {
        const val RESULT_MAYBE_EMULATOR = 0
        const val RESULT_EMULATOR = 1
        const val RESULT_UNKNOWN = 2

        /** Threshold when the game passes none (0 or less). */
        private const val DEFAULT_SUSPECT_NUM = 3

        /**
         * Matched as lowercase substrings, so hardware values of "ranchu" and "vbox86p" both hit.
         */
        private val EMULATOR_HARDWARE = listOf("goldfish", "ranchu", "vbox86", "nox", "ttvm_x86", "android_x86")
        private val EMULATOR_MODEL = listOf("google_sdk", "emulator", "android sdk built for", "sdk_gphone")
        private val EMULATOR_MANUFACTURER = listOf("genymotion", "netease", "bluestacks", "microvirt")
        private val EMULATOR_FLAVOR = listOf("vbox", "sdk_gphone", "sdk_x86")

        private val instance: EmulatorUtils = EmulatorUtils()

        @JvmStatic
        fun getInstance(): EmulatorUtils = instance
    }

    /**
     * Volatile so the worker thread's reset is seen by the next caller on another thread.
     */
    @Volatile
    private var checking = false

    /**
     * Starts the check on a worker thread and answers on the main thread. Returns false, without a
     * callback, while an earlier check is still running.
     */
    fun readSysProperty(context: Context, callback: EmulatorCallback?, suspectNum: Int): Boolean {
        if (checking) {
            return false
        }
        checking = true
        // Falls back to the given context only when applicationContext is null, so the worker
        // thread normally holds the application context rather than the caller's.
        val appContext = context.applicationContext ?: context
        Thread {
            val info = try {
                // A suspectNum of 0 or less becomes 3.
                check(appContext, if (suspectNum > 0) suspectNum else DEFAULT_SUSPECT_NUM)
            } catch (e: Throwable) {
                // Any error, including one thrown inside a check, makes the callback receive an
                // empty string instead of JSON.
                if (DEBUG_MODE) e.printStackTrace()
                ""
            } finally {
                // Cleared before the callback is posted, so a new call can start before the
                // previous callback has run.
                checking = false
            }
            // The callback always runs on the main looper, whatever thread called readSysProperty;
            // a null callback just drops the result.
            Handler(Looper.getMainLooper()).post { callback?.onEmulator(info) }
        }.start()
        return true
    }

    private fun check(context: Context, suspectNum: Int): String {
        // Every check runs even when an earlier one is already definite; linkedMapOf keeps this
        // order for the JSON keys.
        val checks = linkedMapOf(
            "qemu" to checkEquals(property("ro.kernel.qemu"), "1"),
            "hardware" to checkContains(Build.HARDWARE, EMULATOR_HARDWARE),
            "model" to checkContains(Build.MODEL, EMULATOR_MODEL),
            "manufacturer" to checkContains(Build.MANUFACTURER, EMULATOR_MANUFACTURER),
            "flavor" to checkContains(property("ro.build.flavor"), EMULATOR_FLAVOR),
            "fingerprint" to checkFingerprint(Build.FINGERPRINT),
            "baseband" to checkPresent(property("gsm.version.baseband")),
            "board" to checkBoard(Build.BOARD, property("ro.board.platform")),
            "sensors" to checkSensors(context),
            "cameraFlash" to checkFeature(context, PackageManager.FEATURE_CAMERA_FLASH),
            "bluetooth" to checkFeature(context, PackageManager.FEATURE_BLUETOOTH),
        )
        val definite = checks.values.any { it.result == RESULT_EMULATOR }
        // Definite signs are counted too. For example, an empty baseband, 4 sensors and no camera
        // flash give 3 RESULT_MAYBE_EMULATOR results, so with the default suspectNum of 3
        // isEmulator is true.
        val suspectCount = checks.values.count { it.result != RESULT_UNKNOWN }
        val json = JSONObject()
        // One definite sign makes isEmulator true whatever suspectCount is.
        json.put("isEmulator", definite || suspectCount >= suspectNum)
        json.put("suspectCount", suspectCount)
        json.put("suspectNum", suspectNum)
        // Each check's raw value goes under its name, for example "sensors" as "12/true".
        checks.forEach { (name, result) -> json.put(name, result.value) }
        return json.toString()
    }

    @SuppressLint("PrivateApi")
    private fun property(key: String): String {
        return try {
            // Reads android.os.SystemProperties.get by reflection. When the class or method cannot
            // be reached the value is an empty string, which makes flavor and baseband count as
            // suspects and leaves qemu unknown.
            val clazz = Class.forName("android.os.SystemProperties")
            (clazz.getMethod("get", String::class.java).invoke(null, key) as? String).orEmpty()
        } catch (e: Throwable) {
            ""
        }
    }

    /**
     * Only an exact match is definite; any other value, including an empty one, is unknown.
     */
    private fun checkEquals(value: String, emulatorValue: String) =
        CheckResult(if (value == emulatorValue) RESULT_EMULATOR else RESULT_UNKNOWN, value)

    private fun checkContains(value: String?, emulatorValues: List<String>): CheckResult {
        val lower = value.orEmpty().lowercase(Locale.US)
        return when {
            // An empty or null value is itself a suspect, and its recorded value is an empty
            // string.
            lower.isEmpty() -> CheckResult(RESULT_MAYBE_EMULATOR, "")
            emulatorValues.any { lower.contains(it) } -> CheckResult(RESULT_EMULATOR, value.orEmpty())
            else -> CheckResult(RESULT_UNKNOWN, value.orEmpty())
        }
    }

    private fun checkFingerprint(value: String?): CheckResult {
        val lower = value.orEmpty().lowercase(Locale.US)
        // Fingerprint signs only ever raise suspicion and never decide; a fingerprint starting
        // "generic/sdk/" gives RESULT_MAYBE_EMULATOR.
        val suspect = lower.startsWith("generic") || lower.contains("test-keys") || lower.contains("vbox")
        return CheckResult(if (suspect) RESULT_MAYBE_EMULATOR else RESULT_UNKNOWN, value.orEmpty())
    }

    /**
     * A missing property counts as a suspect, while a present one of any content counts as
     * unknown.
     */
    private fun checkPresent(value: String) =
        CheckResult(if (value.isEmpty()) RESULT_MAYBE_EMULATOR else RESULT_UNKNOWN, value)

    private fun checkBoard(board: String?, platform: String): CheckResult {
        val lowerBoard = board.orEmpty().lowercase(Locale.US)
        // Any one of the three signs is enough to suspect. The value records both inputs, for
        // example "unknown/android", and a null board is written as "null".
        val suspect = lowerBoard == "unknown" || lowerBoard.contains("goldfish") || platform == "android"
        return CheckResult(if (suspect) RESULT_MAYBE_EMULATOR else RESULT_UNKNOWN, "$board/$platform")
    }

    private fun checkSensors(context: Context): CheckResult {
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        // A missing sensor service gives a count of 0 and no light sensor, so it counts as a
        // suspect.
        val count = sensorManager?.getSensorList(Sensor.TYPE_ALL)?.size ?: 0
        val hasLight = sensorManager?.getDefaultSensor(Sensor.TYPE_LIGHT) != null
        // Phones carry many sensors and a light sensor; emulators report few or none
        val suspect = count < 7 || !hasLight
        return CheckResult(if (suspect) RESULT_MAYBE_EMULATOR else RESULT_UNKNOWN, "$count/$hasLight")
    }

    private fun checkFeature(context: Context, feature: String): CheckResult {
        val has = context.packageManager.hasSystemFeature(feature)
        // A missing feature counts as a suspect; the value is "true" or "false".
        return CheckResult(if (has) RESULT_UNKNOWN else RESULT_MAYBE_EMULATOR, has.toString())
    }
}
