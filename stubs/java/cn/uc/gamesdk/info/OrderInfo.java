/*
 * Stand-in for the UC game SDK (sign-in and billing service), which no registry serves: only what
 * com.privirix.sdk.uc.UCDelegate calls. Not the real SDK.
 */
package cn.uc.gamesdk.info;

/** The order that a payment made. */
public class OrderInfo {
    private final String orderId;
    private final float orderAmount;

    public OrderInfo(String orderId, float orderAmount) {
        this.orderId = orderId;
        this.orderAmount = orderAmount;
    }
}
