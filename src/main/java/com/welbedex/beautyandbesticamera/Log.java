/*
 * Static wrapper over android.util.Log and Toast that does nothing unless init turned it on. init
 * must run before showMsg(String), which uses the stored context.
 */
package com.welbedex.beautyandbesticamera;

import android.content.Context;
import android.widget.Toast;

public class Log {

    /**
     * Set only by init; showMsg without a context argument relies on it.
     */
    public static Context appContext;
    public static boolean enabled;

    public static void init(boolean enabled, Context context) {
        Log.enabled = enabled;
        Log.appContext = context;
    }

    public static void debug(String TAG, String message) {
        if (enabled)
            android.util.Log.d(TAG, message);
    }

    public static void warn(String TAG, String message) {
        if (enabled)
            android.util.Log.w(TAG, message);
    }

    public static void error(String TAG, String message) {
        if (enabled)
            android.util.Log.e(TAG, message);
    }

    /**
     * Prints the stack trace to standard error, only when enabled.
     */
    public static void debugException(Exception e) {
        if (enabled)
            e.printStackTrace();
    }

    public static void showMsg(String message) {
        if (enabled)
            Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Uses the given context instead of the stored one, so it works without init's context.
     */
    public static void showMsg(Context context, String message) {
        if (enabled)
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
