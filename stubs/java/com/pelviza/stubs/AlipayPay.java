// Stand-in of Alipay (the billing service's app SDK, not rebuilt here): it takes an order and
// answers UNPAID; only a test's own call to setPaid(true) makes it answer PAID.
package com.pelviza.stubs;

public class AlipayPay {

    public static final String PAID = "9000";
    public static final String UNPAID = "6001";

    private static volatile boolean paid = false;

    public static void setPaid(boolean value) {
        paid = value;
    }

    // Returns the result status of the order.
    public static String pay(String orderInfo) {
        // orderInfo is ignored; Alipay's 6001 means the user cancelled.
        return paid ? PAID : UNPAID;
    }
}
