package com.ap.as_china_360;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.telephony.SmsManager;

import com.qihoopp.qcoinpay.QcoinActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, not a test: the game as a player meets it. It signs in (doSdkLogin), then pays for
 * the product -Dproduct (default 202339106_7630) with a SIM of the operator -Dsim (default 46001,
 * "" for none), pressing "立即支付" when the SMS pay dialog shows; the phone reports each SMS
 * sent. Prints what the player sees, the game's callback answers and the messages Unity gets.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    /**
     * These fields remember what was printed last, so show() prints only what changed.
     */
    private int toasts;
    private int answers;
    private Dialog dialog;
    private ShadowSmsManager.TextSmsParams sms;
    private Activity container;

    @Test
    public void play() throws Exception {
        String sim = System.getProperty("sim", "46001");
        String product = System.getProperty("product", "202339106_7630");
        Device.start(sim);
        say("phone: SIM " + (sim.isEmpty() ? "none" : sim) + "; pay back end (stand-in) at " + Device.backend.url());
        SdkUserBaseActivity game = Device.game();
        settle();
        say("game: doSdkLogin");
        game.doSdkLogin(false);
        settle();
        say("game: doSdkPay " + product);
        game.doSdkPay(false, true, product);
        settle();
        // Pays by SMS only when the top dialog offers 立即支付; the newline ties the match to the end
        // of a shown text.
        if (dialog != null && dialog.isShowing() && Device.texts(dialog.getWindow().getDecorView()).contains("立即支付\n")) {
            say("player: presses 立即支付");
            Device.click("立即支付");
            settle();
            // The success report is sent only when an SMS went out.
            if (sms != null) {
                say("phone: the SMS is sent");
                Device.reportSms(Activity.RESULT_OK);
                settle();
                say("(2 s pass)");
                // SmsPayTest sees the Unity message and the finished container only after these 2
                // s.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                settle();
            }
        }
        say("game: " + (game.isFinishing() ? "ended" : "running"));
    }

    /**
     * Lets the phone do what is pending: the activities asked for, the coin-pay answer; then
     * prints what changed.
     */
    private void settle() throws Exception {
        // Each activity started may start others, so this loops until none is pending.
        for (Activity next; (next = Device.next()) != null; ) {
            // The coin screen's result goes to the last other activity started; one must have
            // started before it.
            if (next instanceof QcoinActivity) {
                say("coin pay screen (stand-in): " + (shadowOf(next).getResultCode() == Activity.RESULT_OK ? "paid" : "not paid"));
                // Passes no result data, unlike Device.coinPay.
                shadowOf(container).receiveResult(next.getIntent(), shadowOf(next).getResultCode(), null);
                Device.idle();
            } else {
                container = next;
            }
            show();
        }
        // Also prints changes when no activity was started.
        show();
    }

    private void show() {
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            say("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog latest = Device.dialog();
        // A dialog is printed once, when it first becomes the latest showing one.
        if (latest != null && latest.isShowing() && latest != dialog) {
            say("dialog:\n    " + Device.texts(latest.getWindow().getDecorView()).trim().replace("\n", "\n    "));
        }
        dialog = latest;
        ShadowSmsManager.TextSmsParams last = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // The same params object means no new SMS.
        if (last != null && last != sms) {
            say("SMS to " + last.getDestinationAddress() + ": " + last.getText());
        }
        sms = last;
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ContainerActivity");
        // answers counts the log lines already printed.
        for (; answers < logs.size(); answers++) {
            say("game's callback gets " + logs.get(answers).msg.replace("callback: ", ""));
        }
    }

    private static void say(String text) {
        System.out.println(">> " + text);
    }
}
