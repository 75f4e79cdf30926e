/*
 * Drives SMS pay from doSdkPay with SIMs of different operators. It checks the dialog texts, the
 * SMS sent when 立即支付 is pressed, the phone's send report, the result shown, and the Unity message
 * two seconds later. Other tests call each operator's check directly with hand-built orders. They
 * assert which refusal toast a bad order gets, how saved operator codes switch an operator off,
 * and the stored flags those codes give.
 */
package com.ap.as_china_360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SmsManager;

import com.qihoo.gamecenter.sdk.pay.config2.PayStorage;
import com.qihoo.gamecenter.sdk.pay.offline.MobileSmsPayUtil;
import com.qihoo.gamecenter.sdk.pay.offline.TelecomSmsPayUtil;
import com.qihoo.gamecenter.sdk.pay.offline.UnicomSmsPayUtil;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Carrier SMS pay from the game, and the checks that choose it.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsPayTest {

    /**
     * Amounts are strings, as the intent extra holds them. The mobile check accepts this
     * 16-character cpDefine, and a two-character one is refused below.
     */
    private static Intent order(String productId, String amount) {
        return new Intent().putExtra("productId", productId).putExtra("amount", amount)
                .putExtra("cpDefine", "1700000000000000");
    }

    @Test
    public void paysByUnicomSms() throws Exception {
        Application app = Device.start("46001");
        // With this SIM, the container stays open and shows the SMS pay dialog instead of
        // finishing.
        Device.pay("202339106_7630");
        Activity container = Device.next();
        String shown = Device.texts(Device.dialog().getWindow().getDecorView());
        // Each text must be a separate visible TextView, because texts() ends each one with a
        // newline.
        for (String text : new String[] {"支付金额：4.00 元", "游戏名称：AS China", "购买道具：40钻石 X 1", "中国联通手机话费支付",
                "其他支付方式", "立即支付", "客服电话:4001234567"}) {
            assertTrue(text + " in " + shown, shown.contains(text + "\n"));
        }

        Device.click("立即支付");
        // Pressing 立即支付 sends the SMS at once. Only its address and body are checked here, and
        // Unity gets nothing until the phone reports the send.
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10655198", sms.getDestinationAddress());
        assertEquals("9016763001", sms.getText());
        assertTrue(UnityPlayer.messages.isEmpty());
        // RESULT_OK delivered to the sent intent switches the dialog to the success text and
        // stores the order with its product id.
        Device.reportSms(Activity.RESULT_OK);
        shown = Device.texts(Device.dialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("支付成功\n成功支付 4 元。"));
        assertTrue(PayStorage.readPayOrders(app).contains("\"product_id\":\"202339106_7630\""));

        // Only after the main looper advances two seconds does Unity get Pay_Result and the
        // container finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("[Manager360.Pay_Result(202339106_7630)]", UnityPlayer.messages.toString());
        assertTrue(container.isFinishing());
    }

    @Test
    public void aSendErrorFailsThePay() throws Exception {
        // This SIM sends the SMS to a different number, which is checked below.
        Device.start("46003");
        Device.pay("202339106_7632");
        Device.next();
        Device.click("立即支付");
        assertEquals("10659811", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        // A generic send failure shows 支付失败 with the retry line. Closing the dialog then gives the
        // game error_code 1 and sends no Unity message.
        Device.reportSms(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        assertTrue(Device.texts(Device.dialog().getWindow().getDecorView()).contains("支付失败\n短信发送失败，请重试\n"));

        Device.click("关闭");
        assertEquals(1, new org.json.JSONObject(Device.answer()).getInt("error_code"));
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void quittingAsksFirstThenCancels() throws Exception {
        Device.start("46000");
        Device.pay("202339106_7636");
        Activity container = Device.next();
        // Cancelling the pay dialog, as the back key would, opens a confirm dialog instead of
        // quitting. Pressing 退出 there cancels the pay with a toast and finishes the container.
        Device.dialog().cancel();
        Device.idle();
        assertTrue(Device.texts(Device.dialog().getWindow().getDecorView()).contains("支付尚未完成，您确认退出此次支付吗？"));
        Device.click("退出");
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        assertTrue(container.isFinishing());
    }

    @Test
    public void inAirplaneModeNoPay() throws Exception {
        Application app = Device.start("46001");
        // With airplane mode on in the global settings, the pay activity finishes at once with the
        // airplane toast.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        Device.pay("202339106_7630");
        assertTrue(Device.next().isFinishing());
        assertEquals("飞行模式下，无法进行支付", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unicomCheckRefusals() throws Exception {
        Application app = Device.start("46001");
        // Product 7631 at 600 passes the check. The same product at 650 fails with the mismatch
        // toast that names china_unicom.xml.
        assertTrue(UnicomSmsPayUtil.handleSmsPay(app, order("202339106_7631", "600"), true));
        assertFalse(UnicomSmsPayUtil.handleSmsPay(app, order("202339106_7631", "650"), true));
        assertEquals("支付金额和china_unicom.xml中的不一致", ShadowToast.getTextOfLatestToast());
        // An unknown product id gets the unsupported-amount toast, and an amount of 0 gets the
        // fixed-amount-only toast.
        assertFalse(UnicomSmsPayUtil.handleSmsPay(app, order("202339106_9999", "600"), true));
        assertEquals("暂不支持该额度计费", ShadowToast.getTextOfLatestToast());
        assertFalse(UnicomSmsPayUtil.handleSmsPay(app, order("202339106_7631", "0"), true));
        assertEquals("短信支付仅支持固定金额", ShadowToast.getTextOfLatestToast());
        // Once these codes are saved, the Unicom check refuses with the unavailable toast, and the
        // Telecom check refuses the same order too.
        PayStorage.saveOperatorConfig(app, "DXLT:YDYBK:");
        assertFalse(UnicomSmsPayUtil.handleSmsPay(app, order("202339106_7631", "600"), true));
        assertEquals("联通话费支付暂不可用", ShadowToast.getTextOfLatestToast());
        assertFalse(TelecomSmsPayUtil.handleSmsPay(app, order("202339106_7631", "600"), true));
    }

    @Test
    public void mobileCheckRefusals() throws Exception {
        Application app = Device.start("46002");
        // The Mobile check passes 7634 at 3000 but refuses 1500, showing the same china_unicom.xml
        // mismatch toast as the Unicom check.
        assertTrue(MobileSmsPayUtil.checkMobilePay(app, order("202339106_7634", "3000"), true));
        assertFalse(MobileSmsPayUtil.checkMobilePay(app, order("202339106_7634", "1500"), true));
        assertEquals("支付金额和china_unicom.xml中的不一致", ShadowToast.getTextOfLatestToast());
        // The short cpDefine is refused. The Unicom check also refuses an order that the Mobile
        // check passes.
        assertFalse(MobileSmsPayUtil.checkMobilePay(app, order("202339106_7634", "3000").putExtra("cpDefine", "17"), true));
        assertFalse(UnicomSmsPayUtil.handleSmsPay(app, order("202339106_7634", "3000"), true));
        // Saving LTYBK: alone makes the Mobile check refuse as unavailable.
        PayStorage.saveOperatorConfig(app, "LTYBK:");
        assertFalse(MobileSmsPayUtil.checkMobilePay(app, order("202339106_7634", "3000"), true));
        assertEquals("移动话费支付暂不可用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void telecomCheckRefusals() throws Exception {
        Application app = Device.start("46003");
        // The Telecom check passes 7635 at 3000, and its mismatch toast names china_telecom.xml.
        assertTrue(TelecomSmsPayUtil.handleSmsPay(app, order("202339106_7635", "3000"), true));
        assertFalse(TelecomSmsPayUtil.handleSmsPay(app, order("202339106_7635", "600"), true));
        assertEquals("支付金额和china_telecom.xml中的不一致", ShadowToast.getTextOfLatestToast());
        PayStorage.saveOperatorConfig(app, "YDYBK:LTYBK:");
        assertFalse(TelecomSmsPayUtil.handleSmsPay(app, order("202339106_7635", "3000"), true));
        assertEquals("电信话费支付暂不可用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void operatorFlagsComeFromTheStoredCodes() throws Exception {
        Application app = Device.start("46001");
        // The flags read 7 here. After LTYBK: is saved they read 2, and after DXLT:YDYBK: they
        // read 5.
        assertEquals(7, PayStorage.getOperatorFlags(app));
        PayStorage.saveOperatorConfig(app, "LTYBK:");
        assertEquals(2, PayStorage.getOperatorFlags(app));
        PayStorage.saveOperatorConfig(app, "DXLT:YDYBK:");
        assertEquals(5, PayStorage.getOperatorFlags(app));
    }
}
