// Stand-in for the Ping++ one-stop payment screen (com.pingplusplus.libone.PayActivity), which no
// registry here serves. There is no payment service: CallPayActivity opens this screen for
// result (request code 100) with the bill and the charge URL, and the screen at once answers
// result code 101 with the extra "result" = "pay_failed", i.e. unpaid. Only a test's own call of
// setNextPaid(true) makes the next answer "pay_successed".
package com.pingplusplus.libone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    private static final int REQUEST_CODE = 100;
    private static final int RESULT_PAY = 101;

    /**
     * These flags are never read in this stub, while Ping++'s one-stop library uses them to choose
     * the payment channels its pay screen offers.
     */
    public static boolean SHOW_CHANNEL_WECHAT;
    public static boolean SHOW_CHANNEL_ALIPAY;

    private static volatile boolean nextPaid;

    public static void CallPayActivity(Activity activity, String bill, String url) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("bill", bill);
        intent.putExtra("url", url);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** For tests only: makes the next answer paid. */
    public static void setNextPaid(boolean paid) {
        nextPaid = paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean paid = nextPaid;
        nextPaid = false;
        setResult(RESULT_PAY, new Intent().putExtra("result", paid ? "pay_successed" : "pay_failed"));
        finish();
    }
}
