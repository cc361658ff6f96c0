/*
 * Lets JavaScript create TouchThroughView regions; each createViewInstance call makes a new view
 * on the themed context.
 */
package com.zenmero.android.reactnativetouchthroughview;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;

public class TouchThroughViewManager extends ViewGroupManager<TouchThroughView> {
    @Override
    public String getName() {
        // JavaScript finds this manager under this name.
        return "TouchThroughView";
    }

    @Override
    protected TouchThroughView createViewInstance(ThemedReactContext reactContext) {
        return new TouchThroughView(reactContext);
    }
}
