package com.qihoo.gamecenter.sdk.pay.config;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.task.TaskCallbacks;
import com.qihoo.gamecenter.sdk.pay.model.BindCard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the pay back end for the player's bound cards; params: user id, token, and where the ask
 * comes from.
 */
public class BindCardsTask extends TaskCallbacks {

    public BindCardsTask(Context context, Callback callback) {
        super(context, callback, true);
    }

    @Override
    protected String getUrl() {
        return "https://pay.example/page/bind_cards.json";
    }

    @Override
    protected String getSignedParams(Context context, String... params) {
        return signedQuery(context, "user_id", getParam(0, params), "token", getParam(1, params), "from", getParam(2, params));
    }

    @Override
    protected Object parseResponse(JSONObject response) {
        return response == null ? null : new Result(response);
    }

    public static class Result {
        private int errno;
        private List<BindCard> cards = new ArrayList<BindCard>();

        Result(JSONObject json) {
            errno = json.optInt("errno", -1);
            JSONArray array = json.optJSONArray("cards");
            for (int i = 0; array != null && i < array.length(); i++) {
                BindCard card = BindCard.fromJson(array.optJSONObject(i));
                if (card != null) {
                    cards.add(card);
                }
            }
        }

        public int getErrno() {
            return errno;
        }

        public List<BindCard> getCards() {
            return cards;
        }
    }
}
