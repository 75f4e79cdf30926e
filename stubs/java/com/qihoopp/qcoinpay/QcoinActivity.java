package com.qihoopp.qcoinpay;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the coin-pay library's pay screen: it takes no money and answers "not paid"
 * (RESULT_CANCELED). Only answerPaid(true), from a test, makes it answer RESULT_OK.
 */
public class QcoinActivity extends Activity {

    private static boolean paid = false;

    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(paid ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
