/*
 * Lets JavaScript create TouchThroughWrapper views; each createViewInstance call makes a new
 * wrapper on the themed context.
 */
package com.zenmero.android.reactnativetouchthroughview;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;

public class TouchThroughWrapperManager extends ViewGroupManager<TouchThroughWrapper> {
    @Override
    public String getName() {
        // JavaScript finds this manager under this name.
        return "TouchThroughWrapper";
    }

    @Override
    protected TouchThroughWrapper createViewInstance(ThemedReactContext reactContext) {
        return new TouchThroughWrapper(reactContext);
    }
}
