/*
 * Exercises the pay back-end traffic: the settings prefetch that PayConfig.applyConfig consumes,
 * and the operator config sync. The sync stores sp codes and hotlines through PayStorage and hands
 * stored pay orders to the server. The parsers and the pay-order file behind them are checked
 * directly. One test holds the server answer on a latch while an order is paid, showing that an
 * order written during the sync stays behind for the next one. PayConfig and CreditConfig are read
 * through static getters, so each applyConfig call is checked against what the previous one left.
 */
package com.qihoo.gamecenter.sdk.pay.config2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.ap.as_china_360.Device;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.pay.offline.CmccSmsParams;
import com.qihoo.gamecenter.sdk.pay.offline.CmccSmsPayUtil;
import com.qihoo.gamecenter.sdk.pay.settings.CreditConfig;
import com.qihoo.gamecenter.sdk.pay.settings.PayConfig;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The pay back end: the pay-settings prefetch, the operator config sync, and what they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendSyncTest {

    @Test
    public void prefetchOpensTheCmccWhiteList() throws Exception {
        Application app = Device.start("46000");
        // An answer with only error_code 0 leaves SMS pay off, so the check fails and shows the
        // whitelist toast.
        PayConfig.applyConfig("{\"error_code\":0}");
        Intent pay = new Intent().putExtra("cp_id", "600001").putExtra("cp_serviceid", "000000000001")
                .putExtra("consumer_code", "000000000002").putExtra("amount", "600");
        assertFalse(CmccSmsPayUtil.checkSmsPayAvailable(app, pay, new CmccSmsParams(pay.getExtras()), true));
        assertEquals("短信支付未开通，请联系添加白名单", ShadowToast.getTextOfLatestToast());

        // Matrix.init is expected to fetch the SDK settings in the background; after idle, SMS pay
        // is open and the mobile password switch is on, as PayBackend's sdk_config answer sets for
        // a request with parameters.
        Matrix.init(Robolectric.buildActivity(android.app.Activity.class).get());
        Device.idle();
        assertTrue(CmccSmsPayUtil.checkSmsPayAvailable(app, pay, new CmccSmsParams(pay.getExtras()), true));
        assertTrue(PayConfig.isMobilePwdOn());
    }

    @Test
    public void syncStoresTheOperatorConfigAndHandsTheOrdersOver() throws Exception {
        Application app = Device.start("46001");
        // An order stored before the sync must be sent with it and cleared once the sync succeeds.
        PayStorage.addPayOrder(app, "{\"order_id\":\"1\"}");
        Device.pay("202339106_7630");
        Device.next();
        // The operator text joins each sp code with a trailing colon in answer order, and each
        // code's hotline is stored as its own preference.
        assertEquals("YDYBK:LTYBK:DXLT:", PayStorage.getOperatorConfig(app));
        assertEquals("4006234567", PayStorage.getPreference(app, "LTYBK"));
        assertEquals("", PayStorage.readPayOrders(app));

        // A pay after the sync is expected to show the stored LTYBK hotline in the dialog text.
        Device.pay("202339106_7630");
        Device.next();
        assertTrue(Device.texts(Device.dialog().getWindow().getDecorView()).contains("客服电话:4006234567\n"));
    }

    @Test
    public void anOrderPaidWhileTheSyncWaitsGoesWithTheNextSync() throws Exception {
        Application app = Device.start("46001");
        Device.pay("202339106_7630");
        final CountDownLatch asked = new CountDownLatch(1);
        final CountDownLatch answered = new CountDownLatch(1);
        // The handler counts down asked as soon as a request arrives, then blocks until answered
        // before passing the exchange to Device.backend, so the sync stays in flight as long as
        // the test needs.
        HttpServer held = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        held.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                asked.countDown();
                try {
                    answered.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                Device.backend.handle(exchange);
            }
        });
        held.start();
        System.setProperty("pay.server", "http://127.0.0.1:" + held.getAddress().getPort());
        final List<Thread> sync = new ArrayList<Thread>();
        // Each AsyncTask runs on a fresh real thread kept in the list, so the sync can block on
        // the server while the test clicks on the main thread, and can then be joined.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                Thread thread = new Thread(command);
                sync.add(thread);
                thread.start();
            }
        });
        Device.next();
        // Waits until the sync request reaches the server, so the order paid by the click is
        // written while the sync is in flight.
        asked.await();
        Device.click("立即支付");
        answered.countDown();
        sync.get(0).join();
        Device.idle();
        held.stop(0);
        // The held sync still stores the operator config, but the order from the click stays in
        // the file because that sync did not carry it.
        assertTrue(PayStorage.getOperatorConfig(app).startsWith("YDYBK"));
        assertTrue(PayStorage.readPayOrders(app).contains("\"product_id\":\"202339106_7630\""));

        // The next sync carries the left-behind order and empties the file.
        Device.start("46001");
        Device.pay("202339106_7631");
        Device.next();
        assertEquals("", PayStorage.readPayOrders(app));
    }

    @Test
    public void applyConfigTakesOnlyASuccessfulAnswer() throws Exception {
        // Of the three bind_cards entries, including the bare 7, only one is kept;
        // credit_verify_amount is expected at 20000 though this answer does not carry it.
        PayConfig.applyConfig("{\"error_code\":0,\"can_use_sms\":1,\"credit_reload_multi\":0,"
                + "\"module_config\":{\"switch\":{\"mobilepwd\":{\"is_on\":1,\"hasmobilepwd\":1}}},"
                + "\"bind_cards\":{\"succ\":1,\"cards\":[{\"card_no\":\"1234\"},{\"bank_code\":\"CMB\"},7]}}");
        assertTrue(PayConfig.isSmsPayEnable());
        assertFalse(PayConfig.isShouldRefreshMultiBind());
        assertTrue(PayConfig.isMobilePwdOn());
        assertEquals(1, PayConfig.getMobilePwdSet());
        assertEquals(20000, PayConfig.getCreditVerifyAmount());
        assertEquals(1, CreditConfig.getBindCards().size());
        assertTrue(CreditConfig.getBindQuerySucc());

        // A failing error_code and a body that is not JSON must both leave the settings as they
        // were.
        PayConfig.applyConfig("{\"error_code\":3,\"can_use_sms\":0}");
        PayConfig.applyConfig("not json");
        assertTrue(PayConfig.isSmsPayEnable());

        // A success answer that lacks keys resets them: SMS pay off, multi-bind refresh on,
        // password switch off, and the bound cards cleared with the query marked failed.
        PayConfig.applyConfig("{\"error_code\":0,\"module_config\":{\"switch\":{\"mobilepwd\":{}}}}");
        assertFalse(PayConfig.isSmsPayEnable());
        assertTrue(PayConfig.isShouldRefreshMultiBind());
        assertFalse(PayConfig.isMobilePwdOn());
        assertEquals(0, CreditConfig.getBindCards().size());
        assertFalse(CreditConfig.getBindQuerySucc());
    }

    @Test
    public void parsesTheCodesAndHotlinesOfSp() throws Exception {
        // An sp entry without a code adds nothing to the operator text but still stores its
        // hotline under the empty key. A repeated code appears twice in the text, while the map
        // keeps the later hotline, 3. The text is also stored under server_operator_config.
        OperatorConfigTask task = new OperatorConfigTask(Device.start("46001"), null);
        OperatorConfigTask.ConfigResult result = task.parseConfig(new JSONObject("{\"error_code\":0,\"version\":\"9\","
                + "\"sp\":[{\"code\":\"DXLT\",\"hotline\":\"1\"},{\"hotline\":\"2\"},{\"code\":\"DXLT\",\"hotline\":\"3\"}]}"));
        assertTrue(result.isSuccess());
        assertEquals("9", result.getVersion());
        assertEquals("DXLT:DXLT:", result.getOperatorText());
        assertEquals("3", result.getConfigs().get("DXLT"));
        assertEquals("2", result.getConfigs().get(""));
        assertEquals("DXLT:DXLT:", result.getConfigs().get("server_operator_config"));

        // Without error_code the answer fails, and without sp the operator text is empty.
        assertFalse(task.parseConfig(new JSONObject("{\"sp\":[]}")).isSuccess());
        assertEquals("", task.parseConfig(new JSONObject("{\"error_code\":0}")).getOperatorText());
    }

    @Test
    public void readsThePayOrdersFile() throws Exception {
        Application app = Device.start("46001");
        assertEquals("", PayStorage.readPayOrders(app));
        // A missing orders file and an empty one both read as the empty string; stored orders come
        // back as a JSON array in the order they were added.
        File file = new File(app.getFilesDir(), "sdk_pay_orders");
        new FileWriter(file).close();
        assertEquals("", PayStorage.readPayOrders(app));
        PayStorage.addPayOrder(app, "{\"a\":1}");
        PayStorage.addPayOrder(app, "{\"b\":2}");
        assertEquals("[{\"a\":1},{\"b\":2}]", PayStorage.readPayOrders(app));
    }
}
