package com.qihoo.gamecenter.sdk.common;

import android.content.Context;

public class PathUtil {

    /**
     * The SDK's folder in the app's files directory, ending with a separator.
     */
    public static String getBaseFolder(Context context) {
        // The trailing separator lets callers append a file name directly.
        return context.getFilesDir().getPath() + "/360sdk/";
    }
}
