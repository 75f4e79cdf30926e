/*
 * Signs in through LoginDispatcher, then drives MobilePwdVerifier and PayPasswordSetter and
 * records, in one shared list, the callback events each produces. QcoinUtil.answer is called
 * before a request to choose the case under test. Device.idle after each call lets the background
 * request complete before the list is read.
 */
package com.qihoo.gamecenter.sdk.pay.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ap.as_china_360.Device;
import com.qihoo.gamecenter.sdk.common.util.PreferenceUtil;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginDispatcher;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginInfo;
import com.qihoo.gamecenter.sdk.pay.PayManager;
import com.qihoo.gamecenter.sdk.pay.settings.PayConfig;
import com.qihoo.gamecenter.sdk.pay.util.PayListener;
import com.qihoopp.qcoinpay.QcoinUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The mobile pay password: verifying it and setting it.
 */
@RunWith(RobolectricTestRunner.class)
public class PayPasswordTest {

    /**
     * Filled across several calls in one test, so assertions compare the whole sequence.
     */
    private final List<String> results = new ArrayList<String>();

    private Activity signedIn() throws Exception {
        Device.start("46001");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The login result is ignored; later calls read the qid and token through LoginInfo.
        LoginDispatcher.startLogin(activity, new Intent(), new com.qihoo.gamecenter.sdk.common.IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
            }
        });
        return activity;
    }

    private void verify(Activity activity) {
        Intent intent = new Intent().putExtra("pay_pwd", "123456").putExtra("qihoo_user_id", LoginInfo.getQid());
        new MobilePwdVerifier(activity).verifyPayPassword(intent, new PayManager.PayCallback() {
            @Override
            public void onStart() {
                results.add("start");
            }

            @Override
            public void onResult(PayManager.PayResult result, String orderId, String desc) {
                results.add(result.name());
            }
        });
        Device.idle();
    }

    @Test
    public void verifiesThePayPassword() throws Exception {
        Activity activity = signedIn();
        verify(activity);
        // With no code set, the signed-in user is expected to have no mobile pay password.
        assertEquals("[start, NO_MOBILE_PAY_PWD]", results.toString());
    }

    @Test
    public void verifierCodeMapping() throws Exception {
        Activity activity = signedIn();
        // Codes 1011 and 2506 give onStart but no onResult, so they add only start; 9999 maps to
        // LOCERROR and null to success.
        for (String code : new String[] {"1008", "2545", "2544", "1011", "2506", "9999", null}) {
            QcoinUtil.answer(code);
            verify(activity);
        }
        assertEquals("[start, QT_INVALID, start, MOBILE_PAY_PWD_ERROR, start, MOBILE_PAY_PWD_ERROR_LOCK, start, start, "
                + "start, LOCERROR, start, VERIFY_MOBILE_PAY_PWD_SUCCESS]", results.toString());
    }

    private void setPassword(Activity activity) {
        PayPasswordSetter setter = new PayPasswordSetter(activity, new Intent().putExtra("qihoo_user_id", LoginInfo.getQid()));
        setter.setCallback(new PayListener() {
            @Override
            public void onAction(int id, View view, Object... params) {
                // Each action is recorded as its id and first parameter.
                results.add(id + ":" + params[0]);
            }
        });
        setter.setPayPassword(false);
        Device.idle();
    }

    @Test
    public void setsThePayPassword() throws Exception {
        Activity activity = signedIn();
        setPassword(activity);
        // The first attempt fails with a toast. After answer(null) it succeeds, marking the
        // password set in PayConfig and in the pay_pwd_switch preference, and the list holds two
        // 65312:1 entries over both calls.
        assertEquals("设置密码失败", ShadowToast.getTextOfLatestToast());

        QcoinUtil.answer(null);
        setPassword(activity);
        assertEquals(1, PayConfig.getMobilePwdSet());
        assertEquals(1, PreferenceUtil.get(activity, "pay_pwd_switch"));
        assertEquals("[65312:1, 65312:1]", results.toString());
    }

    @Test
    public void anExpiredSessionSignsInAgain() throws Exception {
        Activity activity = signedIn();
        // With code 1008 and LoginDispatcher.refuse(null), setting the password opens a login
        // activity with action code 4009911 instead of reporting to the listener, and an access
        // token is present afterwards.
        QcoinUtil.answer("1008");
        LoginDispatcher.refuse(null);
        setPassword(activity);
        Activity login = Device.next();
        assertEquals(4009911, login.getIntent().getIntExtra("action_code", 0));
        assertEquals(0, results.size());
        assertNotNull(LoginInfo.getAccessToken());
    }
}
