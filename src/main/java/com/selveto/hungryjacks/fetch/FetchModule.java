/*
 * A native module that JavaScript reaches by name; it adds no methods of its own and leaves the
 * context to its base class.
 */
package com.selveto.hungryjacks.fetch;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class FetchModule extends ReactContextBaseJavaModule {

    public FetchModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript finds the module under this name.
        return "Fetch";
    }
}
