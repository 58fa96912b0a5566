/*
 * Immutable record of currency spent on items, sent by WhaleSDK.onVirtualCurrencyConsume as a
 * currency.consume message whose keys are these field names. It does not extend
 * VirtualCurrencyInfo, so its amount key is consumeAmount rather than amount.
 */
package com.fenredor.data.client.whalesdk;

public class VirtualCurrencyConsumeInfo {
    public final int consumeAmount;
    public final String gameTradeNo;
    public final String currencyType;
    public final int currencyAmount;
    public final int itemAmount;
    public final String itemName;
    public final String itemType;

    public VirtualCurrencyConsumeInfo(int consumeAmount, String gameTradeNo, String currencyType, int currencyAmount,
                                      int itemAmount, String itemName, String itemType) {
        this.consumeAmount = consumeAmount;
        this.gameTradeNo = gameTradeNo;
        this.currencyType = currencyType;
        this.currencyAmount = currencyAmount;
        this.itemAmount = itemAmount;
        this.itemName = itemName;
        this.itemType = itemType;
    }
}
