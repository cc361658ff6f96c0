/*
 * Lets JavaScript report a message to Crashlytics as a non-fatal exception, through a bridge
 * module registered under the name that getName returns.
 */
package com.selveto.hungryjacks.fabric;

import com.crashlytics.android.Crashlytics;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class FabricModule extends ReactContextBaseJavaModule {

    public FabricModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void logError(String errorMessage) {
        // The stack trace comes from this native call, not from JavaScript.
        Crashlytics.logException(new Exception(errorMessage));
    }

    @Override
    public String getName() {
        return "FabricHelper";
    }
}
