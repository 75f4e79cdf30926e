/*
 * Checks CreditConfig's card fetch and its status-driven reload against the pay back end,
 * collecting each reload's error code in codes in call order. The list Device.script returns is
 * read as the requests sent, which lets the tests count credit queries and check their reload
 * flags.
 */
package com.qihoo.gamecenter.sdk.pay.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ap.as_china_360.Device;
import com.qihoo.gamecenter.sdk.common.task.TaskCallbacks;
import com.qihoo.gamecenter.sdk.pay.config.CreditQueryTask;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Bound cards and the credit status.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditTest {

    private final List<Integer> codes = new ArrayList<Integer>();

    private final CreditConfig.QueryCallback listener = new CreditConfig.QueryCallback() {
        @Override
        public void onResult(int errorCode, String errmsg, CreditQueryTask.Result result) {
            codes.add(errorCode);
        }
    };

    /**
     * The card string is built by the back end from the last four digits of the user id 20461234.
     */
    @Test
    public void fetchesTheBoundCards() throws Exception {
        Application app = Device.start("46001");
        final int[] tag = {-1};
        CreditConfig.fetchBindCards(app, "20461234", "token", "sign", new TaskCallbacks.Callback<Object>() {
            @Override
            public void onFinished(int pretasksResult, String errorMessage, Object result) {
                tag[0] = pretasksResult;
            }
        });
        Device.idle();
        assertEquals(0, tag[0]);
        assertTrue(CreditConfig.getBindQuerySucc());
        assertEquals("[招商银行(CMB) 6225********1234]", CreditConfig.getBindCards().toString());
    }

    @Test
    public void reloadsTheCardsWhenTheStatusAsks() throws Exception {
        Application app = Device.start("46001");
        // After reset, the default status answer, which asks for no reload, must leave the cards
        // empty with code 0.
        CreditConfig.reset();
        CreditConfig.reloadBindCards(app, "20465678", "session", "token", listener);
        Device.idle();
        assertEquals("[0]", codes.toString());
        assertTrue(CreditConfig.getBindCards().isEmpty());

        // Status 11 is asked again; the second answer asks for a reload, so a third request
        // fetches cards with from=pay_reload, and its one card is kept.
        List<String> asked = Device.script("{\"errno\":0,\"status\":11}", "{\"errno\":0,\"status\":0,\"need_reload\":1}",
                "{\"errno\":0,\"cards\":[{\"card_no\":\"9\"}]}");
        CreditConfig.reloadBindCards(app, "20465678", "session", "token", listener);
        Device.idle();
        assertEquals("[0, 0]", codes.toString());
        assertEquals(3, asked.size());
        assertTrue(asked.get(2).contains("from=pay_reload"));
        assertEquals(1, CreditConfig.getBindCards().size());
    }

    @Test
    public void retriesStatus11FiveTimesInAll() throws Exception {
        Application app = Device.start("46001");
        // A status that stays 11 stops after five queries in all, the last with reload=1 and the
        // four before with reload=0, and reports code 2.
        List<String> asked = Device.script("{\"errno\":0,\"status\":11}");
        CreditConfig.reloadBindCards(app, "2046", "session", "token", listener);
        Device.idle();
        assertEquals("[2]", codes.toString());
        assertEquals(5, asked.size());
        for (int i = 0; i < 5; i++) {
            assertTrue(asked.get(i), asked.get(i).contains(i == 4 ? "reload=1" : "reload=0"));
        }
    }

    @Test
    public void statusAnswers() throws Exception {
        Application app = Device.start("46001");
        // Expected codes: status 22 gives 2, status 7 gives 1, a non-zero errno gives 2, and an
        // unreachable server on loopback port 1 gives 2.
        for (String answer : new String[] {"{\"errno\":0,\"status\":22}", "{\"errno\":0,\"status\":7}", "{\"errno\":3,\"status\":0}"}) {
            Device.script(answer);
            CreditConfig.reloadBindCards(app, "2046", "session", "token", listener);
            Device.idle();
        }
        System.setProperty("pay.server", "http://127.0.0.1:1");
        CreditConfig.reloadBindCards(app, "2046", "session", "token", listener);
        Device.idle();
        assertEquals("[2, 1, 2, 2]", codes.toString());
    }
}
