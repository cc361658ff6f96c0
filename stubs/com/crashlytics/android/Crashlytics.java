/*
 * Stand-in for the Crashlytics crash-reporting SDK, whose service can't be reached here. A logged
 * exception is recorded as a non-fatal report: a line to the log, tag "Crashlytics", with the
 * throwable.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "non-fatal report", throwable);
    }
}
