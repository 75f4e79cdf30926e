/*
 * Process-wide static store of the user's bound cards and of whether the last bind-card query
 * succeeded. Cards are written by fetchBindCards after a BindCardsTask, by reloadBindCards when a
 * credit query calls for a reload, and by PayConfig.applyConfig from the config response.
 * reloadBindCards runs a CreditQueryTask, retries it while the server reports status 11, and maps
 * the outcome to an error code for a QueryCallback. Readers get a copy of the list from
 * getBindCards.
 */
package com.qihoo.gamecenter.sdk.pay.settings;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.task.TaskCallbacks;
import com.qihoo.gamecenter.sdk.pay.config.BindCardsTask;
import com.qihoo.gamecenter.sdk.pay.config.CreditQueryTask;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 保存绑卡的配置信息
 * 
 */
public class CreditConfig {

    /**
     * Written without locking by the task callbacks and by PayConfig; readers see whichever write
     * came last.
     */
    private static boolean bindQuerySucc = false;
    
    /**
     * Changed only through setBindLoading; nothing in this class sets it on its own.
     */
    private static boolean bindLoading = false;
    
    /**
     * Guarded by its own monitor in setBindCards, getBindCards and reset();
     * hasMultipleBindCards reads its size without that lock.
     */
    private static LinkedList bindCards = new LinkedList();
    
    /**
     * On success (tag 0, non-null result, errno 0) the stored cards are replaced; any other
     * outcome keeps the old cards but clears bindQuerySucc. In both cases the optional callback
     * then receives the raw task result.
     */
    public static void fetchBindCards(Context ctx, String userId, String token, String sign, TaskCallbacks.Callback callback) {
        PayLog.debug("CreditConfig", "@CreditConfig: Get bind cards!");
        new BindCardsTask(ctx, new TaskCallbacks.Callback<BindCardsTask.Result>() {
            @Override
            public void onFinished(int tag, String errorMessage, BindCardsTask.Result result) {
                boolean succ = false;
                if ((tag == 0) && (result != null) && (result.getErrno() == 0)) {
                    succ = true;
                    CreditConfig.setBindCards(result.getCards());
                }
                CreditConfig.setBindQuerySucc(succ);
                
                if (callback != null) {
                    callback.onFinished(tag, errorMessage, result);
                }
            }
        }).execute(userId, token, sign);
    }
    
    /**
     * Reports errorCode 0 for status 0 and 1 for other statuses. Status 22, exhausted retries, a
     * nonzero errno or a failed task report 2. When a reload is wanted, a BindCardsTask refreshes
     * the cards in the background, but the callback is notified at once without waiting for it.
     */
    public static void reloadBindCards(final Context ctx, final String userId, final String sessionToken, final String token, final QueryCallback queryCallback) {
        TaskCallbacks.Callback taskCallback = new TaskCallbacks.Callback<CreditQueryTask.Result>() {
            // Each reloadBindCards call creates a new callback, and the retries below pass this
            // same object, so attempts counts only this query chain.
            private int attempts = 0;
            private String reloadFlag = "0";
            @Override
            public void onFinished(int tag, String errorMessage, CreditQueryTask.Result result) {
                attempts++;
                if ((tag == 0) && (result != null)) {
                    boolean needReload = result.needReload();
                    int status = result.getStatus();
                    String errmsg = result.getMessage();
                    if (result.getErrno() == 0) {
                        switch (status) {
                        case 0:
                            // && binds tighter than ||, so a reload happens if the server asks for
                            // one, or if the config allows multi-bind refresh and more than one
                            // card is stored.
                            handleResult(needReload || PayConfig.isShouldRefreshMultiBind() && CreditConfig.hasMultipleBindCards(), 0, errmsg, result);
                            break;
                        case 11:
                            // Status 11 re-runs the query: after responses 1 to 3 it retries with
                            // reloadFlag "0", after response 4 with "1", and the fifth status-11
                            // response gives up with code 2, so at most five queries run.
                            if (attempts < 5) {
                                if (attempts == 4) {
                                    reloadFlag = "1";
                                }
                                new CreditQueryTask(ctx, this).execute(userId, sessionToken, reloadFlag);  // 3 + 1 次
                                return;
                            }
                            handleResult(false, 2, errmsg, result);
                            break;
                        case 22:
                            // Status 22 is reported as code 2 but can still trigger a card reload.
                            handleResult(needReload, 2, errmsg, result);
                            break;
                        default:
                            handleResult(needReload, 1, errmsg, result);
                        }
                    } else {
                        handleResult(false, 2, errmsg, result);
                    }
                    
                } else {
                    // When the task itself fails, its errorMessage is passed on instead of the
                    // result's message.
                    handleResult(false, 2, errorMessage, result);
                }
            }
            
            private void handleResult(boolean reload, int errorCode, String errmsg, CreditQueryTask.Result result) {
                if (reload) {
                    // This sends "pay_reload" where fetchBindCards sends the caller's sign. A
                    // failure here also clears bindQuerySucc, and no callback follows.
                    new BindCardsTask(ctx, new TaskCallbacks.Callback<BindCardsTask.Result>() {
                        @Override
                        public void onFinished(int tag, String errorMessage, BindCardsTask.Result result) {
                            boolean succ = false;
                            if ((tag == 0) && (result != null) && (result.getErrno() == 0)) {
                                succ = true;
                                CreditConfig.setBindCards(result.getCards());
                            }
                            CreditConfig.setBindQuerySucc(succ);
                        }
                    }).execute(userId, token, "pay_reload");
                    
                    // The listener runs before the reload finishes, so the stored cards may still
                    // be the old ones.
                    notifyListener(errorCode, errmsg, result);
                } else {
                    notifyListener(errorCode, errmsg, result);
                }
            }
            
            private void notifyListener(int errorCode, String errmsg, CreditQueryTask.Result result) {
                if (queryCallback != null) {
                    queryCallback.onResult(errorCode, errmsg, result);
                }
            }
            
        };
        new CreditQueryTask(ctx, taskCallback).execute(userId, sessionToken, "0");
    }
    
    
    
    /**
     * Clears and refills under one lock, so readers that take the lock never see a half-filled
     * list; null leaves the list empty.
     */
    public static void setBindCards(List cards) {
        synchronized (bindCards) {
            bindCards.clear();
            if (cards != null) {
                bindCards.addAll(cards);
            }
        }
    }
    
    public static void setBindLoading(boolean isLoading) {
        bindLoading = isLoading;
    }
    
    
    public static boolean getBindLoading() {
        return bindLoading;
    }
    
    /**
     * Clears the flag and the cards but leaves bindLoading as it is.
     */
    public static void reset() {
        bindQuerySucc = false;
        synchronized (bindCards) {
            bindCards.clear();
        }
    }
    
    public static void setBindQuerySucc(boolean succ) {
        bindQuerySucc = succ;
    }
    
    public static boolean getBindQuerySucc() {
        return bindQuerySucc;
    }
    
    /**
     * Copies under the lock into a new list, so callers can change the result without touching the
     * store.
     */
    public static ArrayList getBindCards() {
        ArrayList results = new ArrayList();
        synchronized (bindCards) {
            for(Object card : bindCards) {
                results.add(card);
            }
            return results;
        }
    }
    
    public static boolean hasMultipleBindCards() {
        // True only for two or more cards; used in the status-0 reload decision in
        // reloadBindCards.
        return bindCards.size() > 1;
    }
    
    /**
     * errorCode is 0, 1 or 2 as mapped in reloadBindCards; result may be null when the task
     * failed.
     */
    public interface QueryCallback {
        public void onResult(int errorCode, String errmsg, CreditQueryTask.Result result);
    }
}
