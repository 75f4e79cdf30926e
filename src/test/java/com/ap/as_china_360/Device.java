package com.ap.as_china_360;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.PayBackend;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginDispatcher;
import com.qihoopp.qcoinpay.QcoinActivity;
import com.qihoopp.qcoinpay.QcoinUtil;
import com.unity3d.player.UnityPlayer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Executor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The phone around the game, for the tests and the start: its SIM, the pay back-end stand-in,
 * the activities that Android would start, its SMS reports, and what the player sees.
 */
public class Device {

    /**
     * Replaced on each start(); the previous back end is stopped first.
     */
    public static PayBackend backend;

    /**
     * A phone with a SIM of the operator ("" for none), a new back end, and nobody signed in.
     * Background tasks run at once, their results on the next idle.
     */
    public static Application start(String operator) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Runs each AsyncTask body at once on the calling thread. Its results still post to the
        // paused main looper, so they appear only after idle().
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // An empty operator means no SIM; any other operator gets a ready SIM.
        telephony.setSimState(operator.isEmpty() ? TelephonyManager.SIM_STATE_ABSENT : TelephonyManager.SIM_STATE_READY);
        telephony.setSimOperator(operator);
        if (backend != null) {
            backend.stop();
        }
        backend = new PayBackend(DisplayUtil.getAppSecret(app));
        // Points pay.server at the new back end, overriding any address a previous script() set.
        System.setProperty("pay.server", backend.url());
        // Resets the static answers that tests change, so every test starts from the same
        // defaults.
        LoginDispatcher.refuse(null);
        QcoinUtil.answer("2537");
        QcoinActivity.answerPaid(false);
        UnityPlayer.messages.clear();
        return app;
    }

    /**
     * Serves the answers in turn, the last one again once they run out, in the back end's
     * place: for the branches that the stand-in does not take. Gives the bodies received.
     */
    public static List<String> script(final String... answers) throws Exception {
        final List<String> received = new ArrayList<String>();
        // Port 0 lets the system pick a free port; the bound port is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // With the \A delimiter the whole body is one token; an empty body makes next()
                // throw NoSuchElementException.
                received.add(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
                // The request was just added, so the first one takes index 0. For example, answers
                // a and b serve a, b, b, b. With no answers the index is -1 and this throws.
                byte[] answer = answers[Math.min(received.size(), answers.length) - 1].getBytes("UTF-8");
                // The length must count UTF-8 bytes, not characters; each Chinese character here
                // takes 3 bytes.
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            }
        });
        server.start();
        System.setProperty("pay.server", "http://127.0.0.1:" + server.getAddress().getPort());
        // Filled on the server's thread as requests arrive.
        return received;
    }

    public static SdkUserBaseActivity game() {
        // setup() runs create, start and resume; idle() then runs what they posted.
        SdkUserBaseActivity game = Robolectric.buildActivity(SdkUserBaseActivity.class).setup().get();
        idle();
        return game;
    }

    /**
     * The game asks to pay for the product, as its scripts do.
     */
    public static void pay(String goodId) {
        // Builds a new game activity on every call.
        game().doSdkPay(false, true, goodId);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the activity last asked for, as Android would; null when none was.
     */
    public static Activity next() throws Exception {
        // getNextStartedActivity removes the intent it returns, so repeated calls walk through the
        // started activities.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // An intent without a component, such as an ACTION_VIEW link, makes this throw.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Hands the result of the coin-pay screen that the activity started back to it.
     */
    public static void coinPay(Activity container) throws Exception {
        // Hands the coin screen's result code and data to the container, as onActivityResult would
        // get them.
        Activity coin = next();
        shadowOf(container).receiveResult(coin.getIntent(), shadowOf(coin).getResultCode(), shadowOf(coin).getResultIntent());
        idle();
    }

    /**
     * Android's report on the last SMS sent: Activity.RESULT_OK, or a send error.
     */
    public static void reportSms(int resultCode) {
        // Only the last SMS is reported; with no SMS sent this throws.
        PendingIntent sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent();
        // Sent as an ordered broadcast so the receiver reads resultCode through getResultCode(),
        // as with a real send report.
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(shadowOf(sent).getSavedIntent(), null, null, null,
                resultCode, null, null);
        idle();
    }

    /**
     * The last answer that the game's callback got.
     */
    public static String answer() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ContainerActivity");
        // The answer is the last ContainerActivity log line without its "callback: " prefix; null
        // when nothing was logged.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg.replace("callback: ", "");
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The texts that the view shows, one a line.
     */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        // A hidden text view is skipped, but the children of a hidden group are still walked.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /**
     * Clicks what shows the text in the dialog on top.
     */
    public static void click(String text) {
        // Throws NullPointerException when no view in the top dialog shows exactly this text.
        find(dialog().getWindow().getDecorView(), text).performClick();
        idle();
    }

    private static View find(View view, String text) {
        // The whole text must match, and visibility is not checked here, unlike in texts(). The
        // first match depth-first wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
