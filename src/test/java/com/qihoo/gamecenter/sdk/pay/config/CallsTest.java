/*
 * Drives the pay SDK's caller-facing tasks under Robolectric and checks their answers.
 * PayDispatchTask handles CMCC background pay: its result reaches the shared callback, and its SMS
 * is read back from the shadow SmsManager. PayTypeTask and PayGuideTask are read synchronously
 * through get(). RechargeActConfigTask is checked end to end and through parseResponse on
 * hand-written JSON. CmccSmsParams is also checked on its own to pin the field widths of the
 * 70-character SMS. Assertions that follow Device.idle expect the background work to have finished
 * by then.
 */
package com.qihoo.gamecenter.sdk.pay.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;

import com.ap.as_china_360.Device;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.task.TaskCallbacks;
import com.qihoo.gamecenter.sdk.pay.modules.PayDispatchTask;
import com.qihoo.gamecenter.sdk.pay.offline.CmccSmsParams;
import com.qihoo.gamecenter.sdk.pay.settings.PayConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The SDK's calls for its callers: CMCC background pay and the config requests.
 */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    /**
     * One-slot holder for the last string the SDK passed to callback; each call overwrites it, so
     * every assertion reads the result of the most recent execute.
     */
    private final String[] answer = new String[1];

    private final IDispatcherCallback callback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            answer[0] = data;
        }
    };

    /**
     * Fixes the service id, consumer code and amount, so only the cp_id varies between cases: the
     * 6-digit 600001 is accepted and the 4-digit 6001 is rejected.
     */
    private static Intent cmccPay(String cpId) {
        return new Intent().putExtra("cp_id", cpId).putExtra("cp_serviceid", "000000000001")
                .putExtra("consumer_code", "000000000002").putExtra("amount", "600");
    }

    @Test
    public void cmccBackgroundPaySendsTheSms() throws Exception {
        Application app = Device.start("46000");
        PayConfig.applyConfig("{\"error_code\":0,\"can_use_sms\":1}");
        new PayDispatchTask().execute(app, cmccPay("600001"), callback);
        Device.idle();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("106588992", sms.getDestinationAddress());
        // The expected prefix is 2+6+12+12+4+12+6 = 54 characters, so a 70-character text leaves
        // 16 for the extra info from the order request, the width cmccSmsFieldWidths requires.
        assertEquals(70, sms.getText().length());
        assertTrue(sms.getText().startsWith("12" + "600001" + "000000000001" + "000000000002" + "1000" + "000000000000" + "000000"));
        // Once the SMS is out, the caller is told the payment is still in progress (error_code
        // -2), not that it succeeded.
        assertEquals("{\"error_code\":-2,\"error_msg\":\"支付进行中，请稍后查看结果\"}", answer[0]);

        // No Device.idle here: a cp_id of the wrong width fails before any network work, so the
        // failure answer and the toast asking for SMS pay parameters are already present.
        new PayDispatchTask().execute(app, cmccPay("6001"), callback);
        assertEquals("{\"error_code\":1,\"error_msg\":\"支付失败\"}", answer[0]);
        assertEquals("请设置短信支付参数", ShadowToast.getTextOfLatestToast());

        // Port 1 on loopback is expected to refuse the connection, so the order request fails with
        // the network toast and a failing error_code.
        System.setProperty("pay.server", "http://127.0.0.1:1");
        new PayDispatchTask().execute(app, cmccPay("600001"), callback);
        Device.idle();
        assertEquals("网络未连接，请检查您的网络设置", ShadowToast.getTextOfLatestToast());
        assertEquals(80, ShadowToast.getLatestToast().getGravity());
        assertEquals(1, new JSONObject(answer[0]).getInt("error_code"));

        // The scripted order answer carries a 10-character extra_info, short of the 16 the message
        // needs, so no SMS is built and the caller gets the plain failure.
        Device.script("{\"error_code\":0,\"extra_info\":\"0123456789\"}");
        // Clearing the record first makes the null below prove this attempt sent nothing, rather
        // than finding the SMS from the first step.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        new PayDispatchTask().execute(app, cmccPay("600001"), callback);
        Device.idle();
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertEquals("{\"error_code\":1,\"error_msg\":\"支付失败\"}", answer[0]);
    }

    @Test
    public void payTypeAndPayGuideAsk() throws Exception {
        Application app = Device.start("46000");
        Intent intent = new Intent().putExtra("qihoo_user_id", "2046");
        // get() blocks until the task is done, so no Device.idle is needed; the answer is expected
        // to echo qihoo_user_id as user_id and the single task argument as st.
        JSONObject config = new JSONObject((String) new PayTypeTask(app, intent).execute((Object[]) new String[] {"sdk"}).get());
        assertEquals(0, config.getInt("error_code"));
        assertEquals("2046", config.getString("user_id"));
        assertEquals("sdk", config.getString("st"));
        // The guide text is expected to be built around the bank code passed to the task, here
        // CMB.
        JSONObject guide = new JSONObject((String) new PayGuideTask(app, intent, "CMB").execute((Object[]) new String[0]).get());
        assertEquals("请在CMB手机银行中完成充值缴费", guide.getString("guide"));
    }

    @Test
    public void rechargeActivityConfigTravelsEncrypted() throws Exception {
        Application app = Device.start("46000");
        final Object[] result = new Object[1];
        new RechargeActConfigTask(app, new TaskCallbacks.Callback<Object>() {
            @Override
            public void onFinished(int tag, String msg, Object data) {
                result[0] = data;
            }
        }).execute("2046", "token", "first");
        Device.idle();
        // The id is expected as type_userId, first_2046 from the execute arguments. The second
        // rebate, which the back end sends with end_amount 0, comes back as 99999, the same
        // mapping rechargeActivityConfigParse checks.
        RechargeActConfigTask.ActConfig config = (RechargeActConfigTask.ActConfig) result[0];
        assertTrue(config.isSuccess());
        assertEquals("first_2046", config.getId());
        assertEquals("1", config.getEndType());
        assertEquals(1, config.getAds().length);
        assertEquals("99999", config.getRebates()[1].getEndAmount());
    }

    @Test
    public void rechargeActivityConfigParse() throws Exception {
        RechargeActConfigTask task = new RechargeActConfigTask(Device.start("46000"), null);
        // A non-zero error_code makes the config unsuccessful and leaves the data unread, so time
        // stays null; an empty object also fails, and a null response gives no config at all.
        RechargeActConfigTask.ActConfig failed = task.parseResponse(new JSONObject("{\"error_code\":7,\"data\":{\"time\":\"1\"}}"));
        assertFalse(failed.isSuccess());
        assertNull(failed.getTime());
        assertFalse(task.parseResponse(new JSONObject("{}")).isSuccess());
        assertNull(task.parseResponse(null));

        // Elements that are not objects still take a slot: the ad 5 gives an entry with no pic and
        // the rebate 6 one with no end amount, while an end_amount of 0 is read as 99999 and 50 is
        // kept.
        RechargeActConfigTask.ActConfig config = task.parseResponse(new JSONObject("{\"error_code\":0,\"data\":{"
                + "\"ad\":[{\"pic\":\"a\"},5,{\"pic\":\"c\"}],\"recharge\":{\"id\":\"r\",\"rebates\":[{\"end_amount\":\"0\"},"
                + "{\"end_amount\":\"50\"},6]}}}"));
        assertEquals("a", config.getAds()[0].getPic());
        assertNull(config.getAds()[1].getPic());
        assertNull(config.getAds()[2]);
        assertEquals("99999", config.getRebates()[0].getEndAmount());
        assertEquals("50", config.getRebates()[1].getEndAmount());
        assertNull(config.getRebates()[2].getEndAmount());
    }

    @Test
    public void cmccSmsFieldWidths() {
        // fields is the same Bundle reused below, so the later putString calls feed each new
        // CmccSmsParams built from it.
        Bundle fields = cmccPay("600001").getExtras();
        CmccSmsParams params = new CmccSmsParams(fields);
        assertTrue(params.isBasicValid());
        // Basic fields alone are valid, but no message is built until an extra info is set. A
        // 16-character one gives the 54-character prefix plus itself, and a 3-character one gives
        // null again.
        assertNull(params.buildSmsMessage());
        params.setExtraInfo("abcdefghijklmnop");
        assertEquals("12" + "600001" + "000000000001" + "000000000002" + "1000" + "000000000000" + "000000" + "abcdefghijklmnop",
                params.buildSmsMessage());
        params.setExtraInfo("abc");
        assertNull(params.buildSmsMessage());

        // A fee_type of 123 blocks the message even with a valid extra info, and an 11-digit
        // consumer_code, one short of the 12 used above, fails the basic check.
        fields.putString("fee_type", "123");
        params = new CmccSmsParams(fields);
        params.setExtraInfo("abcdefghijklmnop");
        assertNull(params.buildSmsMessage());
        fields.putString("consumer_code", "00000000000");
        assertFalse(new CmccSmsParams(fields).isBasicValid());
    }
}
