package com.fenredor.data.client.whalesdk.impl.ping;

/**
 * The host to ping and what PingUtil.ping read from its output (or PingUtil.icmp measured). The
 * ping counts as passed once an average delay was read.
 */
public class PingResultInfo {
    private final String serverHost;
    private String delay;
    private String lostPackage;

    public PingResultInfo(String serverHost) {
        this.serverHost = serverHost;
    }

    public String getServerHost() {
        return serverHost;
    }

    public boolean getIsPassed() {
        return delay != null;
    }

    public String getDelay() {
        return delay;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }

    public String getLostPackage() {
        return lostPackage;
    }

    public void setLostPackage(String lostPackage) {
        this.lostPackage = lostPackage;
    }
}
