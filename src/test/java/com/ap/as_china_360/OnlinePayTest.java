/*
 * The tests run with no SIM, so the game takes the online path. doSdkPay opens a first activity
 * that finishes, then a container with function code 1025 starts the coin pay, and Device.coinPay
 * hands that result back. The checks cover the Unity message and toasts for paid and unpaid coin
 * answers, and the game's callback text for each order answer from a scripted server. They also
 * cover a refused sign-in and a missing network.
 */
package com.ap.as_china_360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginDispatcher;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoopp.qcoinpay.QcoinActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Online pay: with no carrier SIM the player signs in, the back end makes a coin order, and the
 * coin pay answers.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlinePayTest {

    private static Activity payOnline() throws Exception {
        Device.pay("202339106_7633");
        // The first activity started for the pay finishes on its own before the container is
        // started.
        assertTrue(Device.next().isFinishing());
        Activity container = Device.next();
        // A missing extra reads as 0 and fails this check.
        assertEquals(1025, container.getIntent().getIntExtra("function_code", 0));
        Device.coinPay(container);
        return container;
    }

    @Test
    public void signsInThenPaysWithCoins() throws Exception {
        Device.start("");
        // Device.start sets the coin screen to answer unpaid; only this test switches it to paid.
        QcoinActivity.answerPaid(true);
        assertTrue(payOnline().isFinishing());
        // Only a paid answer sends Pay_Result with the product id to Unity; the unpaid test below
        // leaves the list empty.
        assertEquals("[Manager360.Pay_Result(202339106_7633)]", UnityPlayer.messages.toString());
    }

    @Test
    public void anUnpaidCoinPayCancels() throws Exception {
        Device.start("");
        payOnline();
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void coinOrderAnswers() throws Exception {
        Device.start("");
        SdkUserBaseActivity game = Device.game();
        // Each row holds the server's answer (null for no server), the error_code and error_msg
        // expected in the game's callback text, and the expected toast (null for none). For
        // example, an order answer with error_code 0 still gives the game 1 and the retry message.
        // Server codes 4010202 and 4009913 reach the game as 4010201 and 4009911, each with a
        // toast.
        String[][] cases = {
            {"{\"error_code\":0,\"order_id\":\"7\",\"record\":{\"token\":\"t\"}}", "1", "获取订单号失败，请重试", null},
            {"{\"error_code\":4010202}", "4010201", "登录已失效，请重新登录", "登录状态已失效"},
            {"{\"error_code\":4009913}", "4009911", "登录已失效,请重新登录", "引导用户重新登录"},
            {"{\"error_code\":5,\"error\":\"金额不对\"}", "1", "金额不对", null},
            {null, "1", "网络未连接，请检查您的网络设置", null},
        };
        for (String[] answer : cases) {
            // Resetting the toasts makes a null expectation mean that no toast appeared in this
            // round.
            ShadowToast.reset();
            if (answer[0] == null) {
                // Pointing the client at port 1 on loopback makes the request fail; the expected
                // answer is the network message.
                System.setProperty("pay.server", "http://127.0.0.1:1");
            } else {
                // script serves this single answer to every request and points pay.server at its
                // own port.
                Device.script(answer[0]);
            }
            // Starts the container directly with the game's pay callback, so the only activity
            // started is the container, which must finish after the answer.
            Matrix.invokeActivity(game, new Intent(game, ContainerActivity.class).putExtra("function_code", 1025), game.mPayCallback);
            assertTrue(Device.next().isFinishing());
            assertEquals("{\"error_code\":" + answer[1] + ",\"error_msg\":\"" + answer[2] + "\"}", Device.answer());
            assertEquals(answer[3], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aRefusedSignInFailsThePay() throws Exception {
        Device.start("");
        LoginDispatcher.refuse("账号已被冻结");
        SdkUserBaseActivity game = Device.game();
        final String[] answer = new String[1];
        // Function code 1030 on the game's pay intent meets the refusal set above and answers
        // error_code 1 with 支付失败 to the local callback.
        Matrix.invokeActivity(game, game.getPayIntent(false, true, "202339106_7633").putExtra("function_code", 1030),
                new IDispatcherCallback() {
                    @Override
                    public void onFinished(String data) {
                        answer[0] = data;
                    }
                });
        assertTrue(Device.next().isFinishing());
        assertEquals("{\"error_code\":1,\"error_msg\":\"支付失败\"}", answer[0]);
    }

    @Test
    public void withoutNetworkNoPay() throws Exception {
        Device.start("");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the pay activity finish at once with the network toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Device.pay("202339106_7633");
        assertTrue(Device.next().isFinishing());
        assertEquals("请检查您的网络是否可用", ShadowToast.getTextOfLatestToast());
    }
}
