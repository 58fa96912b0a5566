/*
 * Mutable payment record that the caller fills field by field. WhaleSDK adds every public field to
 * pay messages under its name, and reads productName, productId, productQuantity, currencyName and
 * payAmount for the purchase event.
 */
package com.fenredor.data.client.whalesdk;

public class PayInfo {
    public String productId;
    public int payAmount;
    public String uid;
    public String gameTradeNo;
    public String additionalParams;
    public String currencyName;
    public String customInfo;
    public String gameCallbackUrl;
    public String partyName;
    public String productDesc;
    public String productName;
    public int productQuantity;
    public String productUnit;
    public String zoneId;
    public int productUnitPrice;
    public String serverId;
    public String virtualCurrencyBalance;
    public String roleId;
    public String roleLevel;
    public String roleVipLevel;
    public String roleName;
    public int totalAmount;
}
