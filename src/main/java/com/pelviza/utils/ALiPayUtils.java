/*
 * Runs the blocking pay call for an order string on a new thread, then shows a long toast on the
 * activity's UI thread: success only when the returned status equals AlipayPay.PAID, and failure
 * for any other status, null included.
 */
package com.pelviza.utils;

import android.app.Activity;

import com.pelviza.manager.ToastManager;
import com.pelviza.stubs.AlipayPay;
import com.pelviza.vegarena.R;

/**
 * 支付宝支付
 */
public class ALiPayUtils {

    // 支付不能在主线程调用,结果回到主线程提示
    public static void payV2(final String orderInfo, final Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String status = AlipayPay.pay(orderInfo);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastManager.showLongToast(AlipayPay.PAID.equals(status) ? R.string.pay_success : R.string.pay_fail);
                    }
                });
            }
        }).start();
    }
}
