package com.qihoo.gamecenter.sdk.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the game's callbacks under the callback_id that travels on the SDK intents.
 */
public final class CallbackRegistry {

    private static final Map<Long, IDispatcherCallback> callbacks = new HashMap<Long, IDispatcherCallback>();

    private static long lastId = 0;

    public static synchronized long register(IDispatcherCallback callback) {
        // Ids start at 1 and only grow, so 0 never matches. An entry stays until clear() runs.
        callbacks.put(++lastId, callback);
        return lastId;
    }

    public static synchronized IDispatcherCallback get(long id) {
        return callbacks.get(id);
    }

    public static synchronized void clear() {
        callbacks.clear();
    }
}
