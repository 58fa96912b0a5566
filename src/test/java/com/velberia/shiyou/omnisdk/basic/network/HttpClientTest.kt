package com.velberia.shiyou.omnisdk.basic.network

import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HttpClientTest {
    data class Reply(val code: Int, val msg: String)

    private val server = MockWebServer()

    /**
     * Port 0 lets the system choose a free port.
     */
    @Before
    fun start() = server.start(java.net.InetAddress.getByName("127.0.0.1"), 0)

    @After
    fun stop() = server.shutdown()

    /**
     * Every test builds its client the same way against the server's /api/user path; only the
     * params differ.
     */
    private fun client(params: Map<String, Any?>) = HttpClient.Builder()
        .context(RuntimeEnvironment.getApplication())
        .url(server.url("/api/user").toString())
        .params(params)
        .build()

    @Test
    fun getSendsQueryAndParsesJson() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"code":0,"msg":"ok"}"""))
        val reply = client(mapOf("uid" to "42")).get<Reply>()
        assertEquals(Reply(0, "ok"), reply)
        val request = server.takeRequest()
        assertEquals("GET", request.method)
        assertEquals("42", request.requestUrl?.queryParameter("uid"))
    }

    @Test
    fun postSendsFormAndParsesJson() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"code":1,"msg":"saved"}"""))
        val reply = client(mapOf("name" to "a b")).post<Reply>()
        assertEquals(Reply(1, "saved"), reply)
        val request = server.takeRequest()
        assertEquals("POST", request.method)
        // The space in "a b" is encoded as %20, not +, in the form body.
        assertEquals("name=a%20b", request.body.readUtf8())
    }

    @Test
    fun nonOkStatusGivesNull() = runBlocking {
        // The body is valid JSON for Reply, so the null comes from the status and not from
        // parsing.
        server.enqueue(MockResponse().setResponseCode(500).setBody("""{"code":1,"msg":"x"}"""))
        assertNull(client(emptyMap()).get<Reply>())
    }

    @Test
    fun clientsShareOneResponseCache() {
        // buildClient is called on two separate builders; assertSame compares the two cache
        // objects by identity.
        val first = client(emptyMap()).buildClient(emptyList()).cache
        val second = client(emptyMap()).buildClient(emptyList()).cache
        assertSame(first, second)
    }
}
