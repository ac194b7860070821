// Stand-in for the iapppay billing SDK (the SDK cannot be had here): every payment answers unpaid,
// unless a test's own call to answerPaid() has set the next answer to paid.
package com.iapppay.sdk.main;

import android.app.Activity;

import com.iapppay.interfaces.callback.IPayResultCallback;

public class IAppPay {

    private static final int PAY_FAIL = 1;

    private static boolean paid = false;

    /** For tests only: the next payment answers paid, with a sign value that checkPayResult accepts. */
    public static void answerPaid() {
        paid = true;
    }

    public static void startPay(Activity activity, String transdata, IPayResultCallback callback) {
        if (paid) {
            paid = false;
            callback.onPayResult(0, IAppPayOrderUtils.sign(transdata), "支付成功");
        } else {
            callback.onPayResult(PAY_FAIL, null, "支付失败：未付款");
        }
    }
}
