package com.zenmero.android.reactnativetouchthroughview;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.views.view.ReactViewGroup;

public class TouchThroughWrapper extends ReactViewGroup {
    public TouchThroughWrapper(Context context) {
        super(context);
    }

    /**
     * Intercepts only when the touch lands on a TouchThroughView anywhere in the subtree. Because
     * onTouchEvent then returns false, that touch is not consumed and passes to views behind the
     * wrapper. Touches elsewhere still reach the children normally.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isTouchingTouchThroughView(this, Math.round(ev.getX()), Math.round(ev.getY()));
    }

    // Iterate through each of the children in the view hierarchy to find
    // whether the view matches a TouchThroughView.
    // If it matches, returns whether the touch position contains in the view
    // bound or not (i.e. whether the event will be consumed by the ViewGroup or not).
    private boolean isTouchingTouchThroughView(ViewGroup viewGroup, int xPos, int yPos) {
        boolean isTouchTouchThroughView = false;

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childView = viewGroup.getChildAt(i);
            boolean isChildViewGroup = childView instanceof ViewGroup;

            if (childView instanceof TouchThroughView) {
                int[] childLocationOnScreen = new int[2];
                int[] containerLocationOnScreen = new int[2];

                childView.getLocationOnScreen(childLocationOnScreen);
                this.getLocationOnScreen(containerLocationOnScreen);

                // Converts to this wrapper's coordinates, since the event's x/y are relative to
                // the wrapper. This works at any nesting depth.
                int childLeft = childLocationOnScreen[0] - containerLocationOnScreen[0];
                int childTop = childLocationOnScreen[1] - containerLocationOnScreen[1];

                Rect childBounds = new Rect(
                        childLeft,
                        childTop,
                        childLeft + childView.getWidth(),
                        childTop + childView.getHeight()
                );

                isTouchTouchThroughView = childBounds.contains(xPos, yPos);
            } else if (isChildViewGroup) {
                isTouchTouchThroughView = isTouchingTouchThroughView((ViewGroup) childView, xPos, yPos);
            }

            // Stops at the first match, so a later non-matching child cannot reset the result.
            if (isTouchTouchThroughView) {
                break;
            }
        }
        return isTouchTouchThroughView;
    }

    // The wrapper itself never consumes touches.
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
