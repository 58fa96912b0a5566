/*
 * Saves PingUtil's shared port, points it at a loopback ServerSocket on a port the OS picks, and
 * restores it in finally so later code sees the original port; use closes the listener afterwards.
 */
package com.fenredor.data.client.whalesdk.impl.ping

import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.InetAddress
import java.net.ServerSocket

class PingUtilTest {
    @Test
    fun icmpGivesTheDelayOfAHostThatAcceptsTheConnect() {
        val port = PingUtil.port
        ServerSocket(0, 50, InetAddress.getByName("127.0.0.1")).use { listener ->
            PingUtil.port = listener.localPort
            try {
                val info = PingResultInfo("127.0.0.1")
                PingUtil.icmp(info)

                assertTrue(info.getIsPassed())
                assertTrue(info.delay.toLong() >= 0)
            } finally {
                PingUtil.port = port
            }
        }
    }
}
