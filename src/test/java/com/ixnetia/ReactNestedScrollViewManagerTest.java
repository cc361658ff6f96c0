/*
 * Drives ReactNestedScrollView through its manager the way JavaScript would: props through
 * updateProperties, commands through receiveCommand and gestures as synthetic MotionEvents. The
 * tests check scroll positions, the names of events caught by Example's recording dispatcher, and
 * rendered pixels. setUp puts 2000-pixel-tall content in a 400-pixel view, so scrolling runs from
 * 0 to 1600. settle advances the main looper frame by frame so scrollers and posted runnables
 * finish.
 */
package com.ixnetia;

import static java.util.Arrays.asList;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.Spacing;
import com.facebook.react.views.view.ReactViewBackgroundDrawable;
import com.facebook.react.views.view.ReactViewGroup;
import com.selveto.hungryjacks.Example;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Native graphics mode draws real pixels into bitmaps, which the end-fill and scroll-bar tests
 * read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReactNestedScrollViewManagerTest {

    private Example app;
    private ReactNestedScrollViewManager manager;
    private ReactNestedScrollView view;
    private View content;

    @Before
    public void setUp() throws Exception {
        app = new Example();
        // The manager is found by its JS name.
        manager = (ReactNestedScrollViewManager) app.viewManagers.get("RCTNestedScrollView");
        view = app.createView("RCTNestedScrollView");
        content = new ReactViewGroup(app.context);
        // The content goes in through the manager, as the UIManager would add it.
        manager.addView(view, content, 0);
        app.show(view);
        // Layout comes after show, and nothing measures the content by itself.
        Example.layout(view, 0, 0, 300, 400);
        Example.layout(content, 0, 0, 300, 2000);
    }

    private void set(Object... props) {
        // Props are key-value pairs, e.g. set("snapToInterval", 100).
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of(props)));
    }

    private void command(String name, Object... args) {
        // The command name is mapped to its id through the manager's command map.
        manager.receiveCommand(view, manager.getCommandsMap().get(name), JavaOnlyArray.of(args));
    }

    /** Lets the screen show frames until the view comes to rest. */
    private void settle() {
        // 400 frames of 16 ms, about 6.4 s. computeScroll moves the scroller on each frame, and
        // idling runs posted runnables such as the momentum watcher.
        for (int frame = 0; frame < 400; frame++) {
            view.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** The view as its parent draws it; the first draw ends scroll bars that have faded. */
    private Bitmap screen() {
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        for (int draw = 0; draw < 2; draw++) {
            bitmap.eraseColor(Color.TRANSPARENT);
            Canvas canvas = new Canvas(bitmap);
            // Shifts by the scroll as a parent would, so bitmap rows match the visible area.
            canvas.translate(0, -view.getScrollY());
            view.draw(canvas);
        }
        return bitmap;
    }

    /** A finger moves 200 pixels up in half a second, then lifts. */
    private void drag() {
        // Sends 12 events 50 ms apart: DOWN at y 300, ten MOVEs each 20 pixels higher, then UP at
        // y 100, where the last MOVE left the finger.
        for (int step = 0; step <= 11; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, step * 50, action, 150, 300 - Math.min(step, 10) * 20, 0));
        }
    }

    /** Where a fling from fromY comes to rest. */
    private int fling(int fromY, int velocityY) {
        // Each fling starts from a known position.
        view.scrollTo(0, fromY);
        view.fling(velocityY);
        settle();
        return view.getScrollY();
    }

    private List<String> events(String part) {
        return app.events.stream().filter(name -> name.contains(part)).collect(toList());
    }

    @Test
    public void aDragScrollsOnlyWhenScrollEnabledAndDispatchesBeginAndEndDrag() {
        set("scrollEnabled", false);
        drag();
        settle();
        assertEquals(0, view.getScrollY());
        // Not a single event reaches JavaScript while scrolling is disabled.
        assertEquals(asList(), app.events);
        set("scrollEnabled", true);
        drag();
        assertTrue(view.getScrollY() > 0);
        // Begin-drag comes before any scroll event.
        assertEquals("topScrollBeginDrag", app.events.get(0));
        assertEquals(asList("topScrollBeginDrag", "topScrollEndDrag"), events("Drag"));
        // The root view hears of exactly one native gesture for the drag.
        assertEquals(1, app.nativeGestures);
    }

    @Test
    public void aFlingSlowsWithTheDecelerationRateAndEndsOnTheNextSnapPointInItsDirection() {
        // Rest position with no deceleration rate set, as a baseline.
        int rest = fling(0, 2000);
        set("decelerationRate", 0.9);
        // A rate of 0.9 means friction 0.1, which stops the fling sooner.
        assertTrue(fling(0, 2000) < rest);
        rest = fling(0, 2000);
        // A rest position off the multiples of 100 makes snapping visible.
        assertTrue(rest > 10 && rest % 100 != 0);
        set("snapToInterval", 100);
        // E.g. a rest at 347 snaps forward to 400.
        assertEquals((rest / 100 + 1) * 100, fling(0, 2000));
        set("snapToOffsets", JavaOnlyArray.of(rest - 10, rest + 30, rest + 200));
        // rest - 10 lies behind the fling; rest + 30 is the nearest offset ahead.
        assertEquals(rest + 30, fling(0, 2000));
        // Upwards from the end, the fling would rest at 1600 - rest, below rest + 200.
        assertEquals(rest + 200, fling(1600, -2000));
        set("snapToOffsets", null);
        // Clearing the offsets brings interval snapping back.
        assertEquals((rest / 100 + 1) * 100, fling(0, 2000));
    }

    @Test
    public void bordersAndNestedScrollingReachTheView() {
        set("borderWidth", 2, "borderTopWidth", 5, "borderRadius", 4, "nestedScrollEnabled", false);
        // The border props have turned the background into React's border drawable.
        ReactViewBackgroundDrawable background = (ReactViewBackgroundDrawable) view.getBackground();
        assertEquals(2, background.getFullBorderWidth(), 0);
        assertEquals(5, background.getBorderWidthOrDefaultTo(0, Spacing.TOP), 0);
        assertEquals(4, background.getFullBorderRadius(), 0);
        assertFalse(view.isNestedScrollingEnabled());
    }

    @Test
    public void endFillColorPaintsBelowContentShorterThanTheView() {
        // Content 250 tall in a 400-pixel view leaves a 150-pixel band below it.
        Example.layout(content, 0, 0, 300, 250);
        set("endFillColor", Color.BLUE);
        // y 300 lies in the band; y 200 lies in the content, which draws nothing.
        assertEquals(Color.BLUE, screen().getPixel(150, 300));
        assertEquals(Color.TRANSPARENT, screen().getPixel(150, 200));
    }

    @Test
    public void commandsScrollAndFlashTheScrollBars() {
        // An instant scrollTo lands at once and emits a single scroll event.
        command("scrollTo", 0, 300, false);
        assertEquals(300, view.getScrollY());
        assertEquals(asList("topScroll"), app.events);
        settle();
        command("scrollTo", 0, 500, true);
        // An animated scrollTo is still on its way right after the command.
        assertNotEquals(500, view.getScrollY());
        settle();
        assertEquals(500, view.getScrollY());
        // A later layout pass leaves the content as the UIManager laid it out.
        Example.layout(view, 0, 0, 300, 400);
        command("scrollToEnd", false);
        // The end is the content height less the view height: 2000 - 400.
        assertEquals(1600, view.getScrollY());

        settle();
        // A strip 10 pixels wide along the right edge, x 290 to 299, over the full height, where
        // the vertical scroll bar is drawn.
        int[] scrollBar = new int[10 * 400];
        screen().getPixels(scrollBar, 0, 10, 290, 0, 10, 400);
        // After settling, the scroll bars have faded.
        assertTrue(Arrays.stream(scrollBar).allMatch(pixel -> pixel == Color.TRANSPARENT));
        command("flashScrollIndicators");
        screen().getPixels(scrollBar, 0, 10, 290, 0, 10, 400);
        // Flashing draws the scroll bars again.
        assertFalse(Arrays.stream(scrollBar).allMatch(pixel -> pixel == Color.TRANSPARENT));
    }

    @Test
    public void aFlingDispatchesMomentumEventsOnlyWhenAskedTo() {
        // Momentum events are off unless asked for.
        fling(0, 2000);
        assertEquals(asList(), events("Momentum"));
        set("sendMomentumEvents", true);
        fling(0, 2000);
        // The watcher sends the end once the fling stops during settle.
        assertEquals(asList("topMomentumScrollBegin", "topMomentumScrollEnd"), events("Momentum"));
    }
}
