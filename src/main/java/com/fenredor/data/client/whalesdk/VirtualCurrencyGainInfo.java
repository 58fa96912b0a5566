/*
 * Currency gain with its source. The four inherited fields, gainChannel and gainChannelType all go
 * into a currency.gain message, because getFields includes inherited public fields.
 */
package com.fenredor.data.client.whalesdk;

public class VirtualCurrencyGainInfo extends VirtualCurrencyInfo {
    public final String gainChannel;
    public final String gainChannelType;

    public VirtualCurrencyGainInfo(int amount, String gameTradeNo, String currencyType, int currencyAmount,
                                   String gainChannel, String gainChannelType) {
        super(amount, gameTradeNo, currencyType, currencyAmount);
        this.gainChannel = gainChannel;
        this.gainChannelType = gainChannelType;
    }
}
