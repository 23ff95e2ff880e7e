package com.onesignal;

import android.content.Context;

/**
 * Stands in for the OneSignal push SDK (not served): it records the settings and calls it is
 * given and talks to no push service.
 */
public final class OneSignal {
    public static LOG_LEVEL logLevel = LOG_LEVEL.NONE;
    public static LOG_LEVEL visualLogLevel = LOG_LEVEL.NONE;
    public static Context context;
    public static String appId;
    public static boolean promptedForPush;

    public static void setLogLevel(LOG_LEVEL logLevel, LOG_LEVEL visualLogLevel) {
        OneSignal.logLevel = logLevel;
        OneSignal.visualLogLevel = visualLogLevel;
    }

    public static void initWithContext(Context context) {
        OneSignal.context = context.getApplicationContext();
    }

    public static void setAppId(String appId) {
        OneSignal.appId = appId;
    }

    public static void promptForPushNotifications() {
        // Only sets a flag; the SDK shows the system notification permission prompt.
        OneSignal.promptedForPush = true;
    }

    public enum LOG_LEVEL {
        NONE, VERBOSE
    }
}
