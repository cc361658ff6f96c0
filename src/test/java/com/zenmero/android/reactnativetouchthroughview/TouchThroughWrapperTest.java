/*
 * Checks that a touch-through wrapper returns false from dispatchTouchEvent for a point over a
 * TouchThroughView, whether that view is a direct child or nested inside a ReactViewGroup. Points
 * over other views are still taken. Four children sit in 100-pixel columns of a 300 by 100
 * wrapper.
 */
package com.zenmero.android.reactnativetouchthroughview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.views.view.ReactViewGroup;
import com.selveto.hungryjacks.Example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TouchThroughWrapperTest {

    /**
     * Sends one ACTION_DOWN at (x, y) and returns whether anything in the wrapper's tree handled
     * it.
     */
    private static boolean touch(ViewGroup wrapper, int x, int y) {
        return wrapper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void touchesOnATouchThroughViewAtAnyDepthPassThroughTheWrapper() throws Exception {
        Example app = new Example();
        ViewGroup wrapper = app.createView("TouchThroughWrapper");
        View direct = app.createView("TouchThroughView");
        View nested = app.createView("TouchThroughView");
        ViewGroup group = new ReactViewGroup(app.context);
        View ordinary = new View(app.context);
        List<MotionEvent> touches = new ArrayList<>();
        // The listener returns add's result, true, so the ordinary view handles each touch that
        // reaches it.
        ordinary.setOnTouchListener((v, event) -> touches.add(event));
        wrapper.addView(direct);
        wrapper.addView(group);
        group.addView(nested);
        wrapper.addView(ordinary);
        app.show(wrapper);
        Example.layout(wrapper, 0, 0, 300, 100);
        Example.layout(direct, 0, 0, 100, 100);
        Example.layout(group, 100, 0, 200, 100);
        // These are the group's coordinates, so nested covers x 150 to 200 of the wrapper and x
        // 175 hits it.
        Example.layout(nested, 50, 0, 100, 100);
        Example.layout(ordinary, 200, 0, 300, 100);

        // A React Native view takes every touch that reaches it, a TouchThroughView too.
        assertFalse(touch(wrapper, 50, 50));
        assertFalse(touch(wrapper, 175, 50));
        // x 125 is in the group but outside nested.
        assertTrue(touch(wrapper, 125, 50));
        assertTrue(touch(wrapper, 250, 50));
        // Only the touch at x 250 reached the ordinary view.
        assertEquals(1, touches.size());
    }
}
