/*
 * Immutable currency amount record. WhaleSDK.onVirtualCurrencyGainForPurchased sends it as
 * currency.purchase, and VirtualCurrencyGainInfo extends it with a gain source.
 */
package com.fenredor.data.client.whalesdk;

public class VirtualCurrencyInfo {
    public final int amount;
    public final String gameTradeNo;
    public final String currencyType;
    public final int currencyAmount;

    public VirtualCurrencyInfo(int amount, String gameTradeNo, String currencyType, int currencyAmount) {
        this.amount = amount;
        this.gameTradeNo = gameTradeNo;
        this.currencyType = currencyType;
        this.currencyAmount = currencyAmount;
    }
}
