/*
 * Stand-in for the UC game SDK's order (cn.gundam.sdk.shell.open.OrderInfo), which no registry
 * serves: the order a payment event is about, with the game's order id (cpOrderId) and the amount
 * it was paid with.
 */
package cn.gundam.sdk.shell.open;

public class OrderInfo {
    private final String orderId;
    private final float orderAmount;

    public OrderInfo(String orderId, float orderAmount) {
        this.orderId = orderId;
        this.orderAmount = orderAmount;
    }

    public String getOrderId() {
        return orderId;
    }

    public float getOrderAmount() {
        return orderAmount;
    }
}
