/*
 * Immutable outcome of a payment. WhaleSDK adds its six fields after PayInfo's, so a field both
 * share, such as gameTradeNo, takes PayResult's value.
 */
package com.fenredor.data.client.whalesdk;

public class PayResult {
    public final int sdkCode;
    public final String sdkMsg;
    public final String gameTradeNo;
    public final String platTradeNo;
    public final String channelCode;
    public final String channelMsg;

    public PayResult(int sdkCode, String sdkMsg, String gameTradeNo, String platTradeNo, String channelCode, String channelMsg) {
        this.sdkCode = sdkCode;
        this.sdkMsg = sdkMsg;
        this.gameTradeNo = gameTradeNo;
        this.platTradeNo = platTradeNo;
        this.channelCode = channelCode;
        this.channelMsg = channelMsg;
    }
}
