/*
 * Tests HttpProxy.doPost against a MockWebServer after start-up on different support values.
 * postOn starts up, posts uid=7 and decodes the received form body into a map. The tests check the
 * common fields added to the post and an MD5 signature over the sorted fields. They also check the
 * User-Agent, and that a dropped connection yields null after one attempt. The last test checks
 * which support values add the signature.
 */
package com.velberia.shiyou.omnisdk.core.service

import android.app.Application
import com.velberia.shiyou.omnisdk.basic.build.SDK_VERSION
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.initWithConfig
import java.net.URLDecoder
import java.security.MessageDigest
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment

// A plain Application: core is tested without the game's start-up running first.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HttpProxyTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    /** Starts up on [support], posts uid=7 and returns the form fields the server got. */
    private fun postOn(support: String): Pair<Map<String, String>, RecordedRequest> {
        // Start-up gets the mock server as host; the post itself goes to an explicit /order URL on
        // it.
        initWithConfig(context, support, server.url("/").toString())
        server.enqueue(MockResponse().setBody("""{"code":0}"""))
        val result = runBlocking {
            HttpProxy.doPost<SGResult<Any>>(server.url("/order").toString(), mapOf("uid" to "7"))
        }
        // code 0 from the canned body shows the response was parsed into SGResult.
        assertEquals(0, result?.code)
        val request = server.takeRequest()
        // Splits the url-encoded body on "&", then each pair at its first "=" before decoding. For
        // example, "a=b%3Dc" becomes a to "b=c".
        val fields = request.body.readUtf8().split("&").associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
        return fields to request
    }

    @Test
    fun postCarriesCommonFieldsSignatureAndUserAgent() {
        val (fields, request) = postOn("omni_cn")

        // Common fields sit next to the caller's uid: "android", app id 10001 and ad channel "uc"
        // come from the config start-up loaded.
        assertEquals(listOf("android", "10001", "uc", "7"), listOf("client_plat", "app_id", "ad_channel_id", "uid").map { fields[it] })
        // The signature covers every field sent, the caller's included.
        val signed = fields.filterKeys { it != "sign" }.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
        val md5 = MessageDigest.getInstance("MD5").digest(signed.toByteArray()).joinToString("") { "%02x".format(it) }
        assertEquals(md5, fields["sign"])
        // The SDK appends its own tokens after the HTTP client's default agent. They carry the SDK
        // version with the app id, the app package and version with the channel, and the OS.
        assertTrue(
            request.getHeader("User-Agent")!!.contains(
                " okhttp/4.9.2 omni-sdk-android/$SDK_VERSION (10001) app/com.sy.azhx.aligames/1.0 (uc) os/android/"
            )
        )
    }

    @Test
    fun aPostWhoseConnectionDropsIsSentOnce() {
        initWithConfig(context, "omni_cn", server.url("/").toString())
        // The first response drops the connection after reading the request; the second is queued
        // so that a retry would succeed and be seen.
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST))
        server.enqueue(MockResponse().setBody("""{"code":0}"""))
        val result = runBlocking { HttpProxy.doPost<SGResult<Any>>(server.url("/order").toString(), mapOf("uid" to "7")) }
        // doPost returns null on the dropped connection, and a request count of 1 shows no second
        // attempt.
        assertEquals(null, result)
        assertEquals(1, server.requestCount)
    }

    @Test
    fun chinaPlatformsAlwaysSignOthersOnlyFromVersion2() {
        // Holds the premise of the next line: it only stands while SDK_VERSION compares below
        // "2.0.0" as a string.
        assertTrue(SDK_VERSION < "2.0.0")
        // Under "omni_en" no sign is sent, while under "xg" one is.
        assertFalse(postOn("omni_en").first.containsKey("sign"))
        assertTrue(postOn("xg").first.containsKey("sign"))
    }
}
