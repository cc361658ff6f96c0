package com.zenmero.android.reactnativetouchthroughview;

import android.content.Context;

import com.facebook.react.views.view.ReactViewGroup;

/**
 * Marks a region whose touches pass through: a TouchThroughWrapper above it lets them go to the
 * views behind the wrapper.
 */
public class TouchThroughView extends ReactViewGroup {
    public TouchThroughView(Context context) {
        super(context);
    }
}
