/*
 * Runs every SDK request as one activity. onCreate picks a flow from the intent's function_code or
 * action_code. The flow's JSON answer goes to execCallback, which passes the text to the game
 * callback registered under the intent's callback_id, and then the activity finishes. A screen
 * control handed over through setActivityControl is driven through create, resume, pause and
 * destroy together with this activity.
 */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.JsonResultUtil;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginDispatcher;
import com.qihoo.gamecenter.sdk.pay.PayManager;
import com.qihoo.gamecenter.sdk.pay.coin.CoinPayHelper;
import com.qihoo.gamecenter.sdk.pay.modules.OfflineGoPayTask;
import com.qihoo.gamecenter.sdk.pay.util.PayIntentUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

/**
 * The activity of every SDK intent. It runs the intent's function code (257 login, 1030 pay,
 * 1025 online pay; action_code 4009911 signs the player in again) and hands the result to the
 * game's callback kept under the intent's callback_id.
 */
public class ContainerActivity extends Activity implements ActivityHost, ActivityCallback {

    /**
     * Null unless setActivityControl was called, so each lifecycle method checks it before
     * forwarding.
     */
    private BaseActivityControl control;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int functionCode = intent.getIntExtra("function_code", 0);
        // action_code 4009911 starts login whatever the function_code is. An intent with neither
        // extra reads 0 for both and falls through every branch.
        if (functionCode == 257 || intent.getIntExtra("action_code", 0) == 4009911) {
            LoginDispatcher.startLogin(this, intent, new IDispatcherCallback() {
                @Override
                public void onFinished(String data) {
                    execCallback(data);
                    finish();
                }
            });
        } else if (functionCode == 1030) {
            new OfflineGoPayTask().run(this, intent);
        } else if (functionCode == 1025) {
            new CoinPayHelper(this, intent, new PayManager.PayCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResult(PayManager.PayResult result, String orderId, String desc) {
                    // ONGOING is only an interim state, so the screen stays open until any other
                    // result arrives.
                    if (result != PayManager.PayResult.ONGOING) {
                        // TOKEN_INVALID gives error_code 4010201 and QT_INVALID gives 4009911, the
                        // same code that action_code uses to sign in again. Every other result,
                        // SUCCESS included, gives 1.
                        int code = result == PayManager.PayResult.TOKEN_INVALID ? 4010201
                                : result == PayManager.PayResult.QT_INVALID ? 4009911 : 1;
                        execCallback(JsonResultUtil.toJsonString(code, desc, null));
                        finish();
                    }
                }
            }).pay();
        }
        // Runs after the chosen flow has started, so a control set during that call still gets
        // onCreateControl.
        if (control != null) {
            control.onCreateControl(savedInstanceState);
        }
    }

    /**
     * Where a module task puts the control of its screen; this activity drives its lifecycle.
     */
    public void setActivityControl(ActivityHost control) {
        // Any ActivityHost that is not a BaseActivityControl, this activity included, fails the
        // cast with ClassCastException.
        this.control = (BaseActivityControl) control;
    }

    /**
     * The coin pay's answer: paid or not.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 is answered here. RESULT_OK becomes 0 and any other result code
        // becomes -1.
        if (requestCode == 2) {
            execCallback(PayIntentUtil.buildResult(resultCode == RESULT_OK ? 0 : -1));
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (control != null) {
            control.onResumeControl();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (control != null) {
            control.onPauseControl();
        }
    }

    @Override
    protected void onDestroy() {
        // The control is torn down before the activity's own teardown.
        if (control != null) {
            control.onDestroyControl();
        }
        super.onDestroy();
    }

    @Override
    public void execCallback(String data) {
        PayLog.debug("ContainerActivity", "callback: ", data);
        // A missing callback_id reads 0, which register never returns because ids start at 1, so
        // no callback runs. The lookup also finds nothing after CallbackRegistry.clear.
        IDispatcherCallback callback = CallbackRegistry.get(getIntent().getLongExtra("callback_id", 0));
        if (callback != null) {
            callback.onFinished(data);
        }
    }
}
