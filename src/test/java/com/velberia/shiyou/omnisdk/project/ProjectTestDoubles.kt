package com.velberia.shiyou.omnisdk.project

import android.app.Activity
import android.content.Context
import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ProgressUpdater
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.velberia.shiyou.omnisdk.api.OmniApplication
import com.velberia.shiyou.omnisdk.basic.ApplicationContextProvider
import com.velberia.shiyou.omnisdk.core.callback.inner.ExitCallback
import com.velberia.shiyou.omnisdk.core.bus.entity.PayResult
import com.velberia.shiyou.omnisdk.core.bus.inline.EventManager
import com.velberia.shiyou.omnisdk.core.channel.Channel
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.db.paySuccessUpdateOrderStatus
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.plugin.GeneralPlugin
import com.velberia.shiyou.omnisdk.core.assetConfigWith
import com.velberia.shiyou.omnisdk.core.startAsReturningPlayer
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.robolectric.Robolectric
import stubs.server.SdkServer

/**
 * The app on the asset config with its channel and plugin swapped for recording doubles and the
 * SDK server for the stand-in on an ephemeral port (no privacy text unless a test stores one).
 */
class ProjectTestApp : OmniApplication() {
    override fun attachBaseContext(base: Context?) {
        base!!
        val config = assetConfigWith(base, "tool", ToolPlugin::class.java, TestChannel::class.java)
        config.getJSONObject("project").put("sdk_open_pay_ui_channels", "uc")
        startAsReturningPlayer(base, config.toString())
        super.attachBaseContext(base)
    }

    override fun onCreate() {
        // The system creates the manifest's providers between attachBaseContext and onCreate
        Robolectric.setupContentProvider(ApplicationContextProvider::class.java)
        super.onCreate()
    }
}

/**
 * Stands in for the UC channel: records calls, answers exit as [exitAnswer], offers "greet", and
 * pays at once as a channel that the server verifies (trade DELIVERED, then success).
 */
class TestChannel : Channel() {
    val calls = CopyOnWriteArrayList<String>()
    var exitAnswer = false

    override fun isSupported(functionName: String) = functionName == "SINGLETON_PAY"
    override fun isMethodSupported(methodName: String) = methodName == "greet"
    override fun onCreate(activity: Activity, bundle: android.os.Bundle?) {
        calls += "onCreate"
        super.onCreate(activity, bundle)
    }
    override fun onExit(activity: Activity, callback: ExitCallback) = callback.onExit(exitAnswer)
    override fun payApi(context: Context) { calls += "payApi" }
    override fun pay(activity: Activity, product: Product, order: Order) {
        calls += "pay:${order.orderId}"
        runBlocking { paySuccessUpdateOrderStatus(activity, order.orderId, """{"order_id":"${order.orderId}"}""").join() }
        EventManager.get("project_pay_success")?.post(PayResult(OmniResponseCode.paySuccess, null, order, true))
    }

    fun greet(name: String) { calls += "greet:$name" }
}

/** A general plugin offering "wave". */
class ToolPlugin : GeneralPlugin() {
    val calls = CopyOnWriteArrayList<String>()

    override fun isSupported(functionName: String) = false
    override fun isMethodSupported(methodName: String) = methodName == "wave"

    fun wave(who: String) { calls += "wave:$who" }
}

/** Parameters to build a worker directly, as WorkManager would. */
fun workerParameters(): WorkerParameters {
    val executor = Executors.newSingleThreadExecutor()
    return WorkerParameters(
        UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, executor,
        WorkManagerTaskExecutor(executor), WorkerFactory.getDefaultWorkerFactory(),
        ProgressUpdater { _, _, _ -> throw UnsupportedOperationException() },
        ForegroundUpdater { _, _, _ -> throw UnsupportedOperationException() },
    )
}

/** A form POST to the SDK server stand-in; the envelope's "result". */
fun serverPost(path: String, params: Map<String, String>): JSONObject {
    val connection = URL(SdkServer.baseUrl() + path).openConnection() as HttpURLConnection
    connection.requestMethod = "POST"
    connection.doOutput = true
    connection.outputStream.use { out ->
        out.write(params.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }.toByteArray())
    }
    return JSONObject(connection.inputStream.bufferedReader().readText()).getJSONObject("result")
}
