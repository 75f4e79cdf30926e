/*
 * Serves every request on a free loopback port. It reads the parameters from the body, or from the
 * query when the body is empty, and decrypts d with the key in k when k is present. It checks
 * sign, if any, against the app secret, then builds a JSON answer chosen by how the path ends. An
 * unknown path gets error_code 404 and any exception a bad-request answer, both with HTTP status
 * 200.
 */
package backend;

import com.qihoo.gamecenter.sdk.common.crypto.KeyCipher;
import com.qihoo.gamecenter.sdk.common.util.CryptoUtil;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the pay back end, on 127.0.0.1: answers every URL of the pay module from the
 * values of the request (the k/d form decrypted), after checking its sign with the app's secret.
 * It takes no money and marks nothing paid. Point the SDK at it with the system property
 * pay.server = url().
 */
public class PayBackend implements HttpHandler {

    private final HttpServer server;
    private final String appSecret;

    public PayBackend(String appSecret) throws IOException {
        this.appSecret = appSecret;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        Map<String, String> params = parse(body.size() > 0 ? body.toString("UTF-8") : query);
        String answer;
        try {
            if (params.containsKey("k")) {
                params = parse(CryptoUtil.decrypt(params.get("d"), KeyCipher.getInstance().decrypt(params.get("k"))));
            }
            String sign = params.remove("sign");
            if (sign != null && !sign.equals(DisplayUtil.buildSignedQuery(params, appSecret).replaceAll(".*&sign=", ""))) {
                answer = "{\"error_code\":1,\"errno\":1,\"error\":\"sign error\",\"error_msg\":\"sign error\"}";
            } else {
                answer = answer(exchange.getRequestURI().getPath(), params).toString();
            }
        } catch (Exception e) {
            answer = "{\"error_code\":1,\"errno\":1,\"error\":\"bad request\",\"error_msg\":\"" + e + "\"}";
        }
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new TreeMap<String, String>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String value(Map<String, String> params, String key) {
        return params.containsKey(key) ? params.get(key) : "";
    }

    private JSONObject answer(String path, Map<String, String> params) throws Exception {
        String userId = value(params, "user_id");
        long now = System.currentTimeMillis() / 1000;
        if (path.endsWith("/sdk_config.json")) {
            JSONObject mobilePwd = new JSONObject().put("is_on", 1).put("limit_switch", 0).put("hasmobilepwd", 0);
            return new JSONObject().put("error_code", 0).put("can_use_sms", params.isEmpty() ? 0 : 1)
                    .put("credit_verify_amount", 20000).put("credit_reload_multi", 1)
                    .put("module_config", new JSONObject().put("switch", new JSONObject().put("mobilepwd", mobilePwd)))
                    .put("bind_cards", new JSONObject().put("succ", 1).put("cards", cards(userId)));
        } else if (path.endsWith("/dj_config.json")) {
            String orders = value(params, "orders");
            JSONArray sp = new JSONArray()
                    .put(new JSONObject().put("code", "YDYBK").put("hotline", "4006123456"))
                    .put(new JSONObject().put("code", "LTYBK").put("hotline", "4006234567"))
                    .put(new JSONObject().put("code", "DXLT").put("hotline", "4006345678"));
            return new JSONObject().put("error_code", 0).put("version", value(params, "ts"))
                    .put("orders_received", orders.isEmpty() ? 0 : new JSONArray(orders).length()).put("sp", sp);
        } else if (path.endsWith("/mobile_config_v3.json")) {
            return new JSONObject().put("error_code", 0).put("user_id", userId).put("st", value(params, "st"))
                    .put("last_modified", now).put("pay_types", new JSONArray().put("SMS").put("QCOIN"));
        } else if (path.endsWith("/mobile_pay_guide.json")) {
            String bank = value(params, "bank_code");
            return new JSONObject().put("error_code", 0).put("bank_code", bank)
                    .put("guide", "请在" + bank + "手机银行中完成充值缴费");
        } else if (path.endsWith("/get_config.json")) {
            if (userId.isEmpty() || value(params, "access_token").isEmpty() || value(params, "type").isEmpty()) {
                return new JSONObject().put("error_code", 1).put("error_msg", "参数错误");
            }
            JSONArray rebates = new JSONArray()
                    .put(new JSONObject().put("begin_amount", "10").put("end_amount", "50").put("rebate_num", "1"))
                    .put(new JSONObject().put("begin_amount", "50").put("end_amount", "0").put("rebate_num", "8"));
            JSONObject recharge = new JSONObject().put("id", value(params, "type") + "_" + userId)
                    .put("begin_time", now).put("end_time", now + 86400).put("end_type", "1")
                    .put("countdown_text", "").put("rebate_type", "1").put("rebates", rebates);
            JSONObject ad = new JSONObject().put("begin_time", now).put("end_time", now + 86400)
                    .put("pic", "https://pay.example/act/" + value(params, "type") + ".png").put("url", "https://pay.example/act/");
            return new JSONObject().put("error_code", 0).put("error_msg", "")
                    .put("data", new JSONObject().put("time", now).put("ad", new JSONArray().put(ad)).put("recharge", recharge));
        } else if (path.endsWith("/sms_order.json")) {
            String payInfo = value(params, "pay_info");
            if (payInfo.length() != 30) {
                return new JSONObject().put("error_code", 1).put("error", "pay_info");
            }
            return new JSONObject().put("error_code", 0)
                    .put("extra_info", DisplayUtil.md5(payInfo + value(params, "amount") + now).substring(0, 16));
        } else if (path.endsWith("/coin_order.json")) {
            String token = value(params, "access_token");
            if (token.isEmpty() || !token.equals(LoginInfo.getAccessToken())) {
                return new JSONObject().put("error_code", 4010201).put("error", "access_token invalid");
            }
            String orderId = DisplayUtil.md5(userId + value(params, "app_order_id")).substring(0, 20);
            JSONObject record = new JSONObject().put("token", DisplayUtil.md5(orderId + token))
                    .put("seckey", DisplayUtil.md5(orderId + appSecret).substring(0, 16));
            return new JSONObject().put("error_code", 0).put("order_id", orderId).put("record", record);
        } else if (path.endsWith("/bind_cards.json")) {
            if (value(params, "token").isEmpty()) {
                return new JSONObject().put("errno", 1).put("msg", "token missing");
            }
            return new JSONObject().put("errno", 0).put("cards", cards(userId));
        } else if (path.endsWith("/credit_query.json")) {
            if (value(params, "session_token").isEmpty()) {
                return new JSONObject().put("errno", 1).put("msg", "session missing");
            }
            return new JSONObject().put("errno", 0).put("status", 0).put("msg", "ok")
                    .put("need_reload", "1".equals(value(params, "reload")) ? 1 : 0);
        }
        return new JSONObject().put("error_code", 404).put("error", "no such page: " + path);
    }

    /**
     * A player with an id has one bound card, ending with the id's last four digits.
     */
    private static JSONArray cards(String userId) throws Exception {
        JSONArray cards = new JSONArray();
        if (userId.length() >= 4) {
            cards.put(new JSONObject().put("bank_code", "CMB").put("bank_name", "招商银行")
                    .put("card_no", "6225********" + userId.substring(userId.length() - 4)));
        }
        return cards;
    }
}
