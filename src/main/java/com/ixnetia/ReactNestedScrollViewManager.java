/*
 * Exposes ReactNestedScrollView to React Native JavaScript as the native component
 * RCTNestedScrollView. The framework builds each view through createViewInstance and forwards JS
 * props through the @ReactProp setters. Scroll commands go through ReactScrollViewCommandHelper
 * and come back into this class's scrollTo, scrollToEnd and flashScrollIndicators. Size props
 * arrive in density-independent units and are converted to pixels here before they reach the view.
 * The FpsListener given at construction is handed to every view this manager creates. The event
 * constants map native scroll event names to JS handler props such as onScroll.
 */
package com.ixnetia;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.DisplayMetricsHolder;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.Spacing;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.annotations.ReactPropGroup;
import com.facebook.react.views.scroll.FpsListener;
import com.facebook.react.views.scroll.ReactScrollViewCommandHelper;
import com.facebook.react.views.scroll.ReactScrollViewHelper;
import com.facebook.react.views.scroll.ScrollEventType;
import com.facebook.yoga.YogaConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * View manager for {@link ReactNestedScrollView} components.
 */
@ReactModule(name = ReactNestedScrollViewManager.REACT_CLASS)
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ReactNestedScrollViewManager extends ViewGroupManager<ReactNestedScrollView> implements ReactScrollViewCommandHelper.ScrollCommandHandler<ReactNestedScrollView> {

    protected static final String REACT_CLASS = "RCTNestedScrollView";

    /**
     * Maps a prop-group index to an edge: index 0 is the shorthand (ALL) and 1 to 4 are left,
     * right, top and bottom, in the same order as the names listed in setBorderWidth and
     * setBorderColor.
     */
    private static final int[] SPACING_TYPES = {
            Spacing.ALL, Spacing.LEFT, Spacing.RIGHT, Spacing.TOP, Spacing.BOTTOM,
    };

    /**
     * Handed unchanged to every view this manager creates; it stays null when the no-argument
     * constructor is used.
     */
    @Nullable
    private FpsListener mFpsListener = null;

    public ReactNestedScrollViewManager() {
        this(null);
    }

    public ReactNestedScrollViewManager(@Nullable FpsListener fpsListener) {
        mFpsListener = fpsListener;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public ReactNestedScrollView createViewInstance(ThemedReactContext context) {
        return new ReactNestedScrollView(context, mFpsListener);
    }

    /**
     * The default of true means that unsetting the prop turns scrolling back on rather than
     * leaving the view locked.
     */
    @ReactProp(defaultBoolean = true, name = "scrollEnabled")
    public void setScrollEnabled(ReactNestedScrollView view, boolean value) {
        view.setScrollEnabled(value);
    }

    @ReactProp(name = "showsVerticalScrollIndicator")
    public void setShowsVerticalScrollIndicator(ReactNestedScrollView view, boolean value) {
        view.setVerticalScrollBarEnabled(value);
    }

    @ReactProp(name = "decelerationRate")
    public void setDecelerationRate(ReactNestedScrollView view, float decelerationRate) {
        view.setDecelerationRate(decelerationRate);
    }

    /**
     * JS gives the interval in dp, and multiplying by the screen density and truncating gives
     * whole pixels: 100 dp at density 2.75 becomes 275 px, and 33.3 dp becomes 91 px.
     */
    @ReactProp(name = "snapToInterval")
    public void setSnapToInterval(ReactNestedScrollView view, float snapToInterval) {
        // pixels
        view.setSnapInterval((int) (snapToInterval * DisplayMetricsHolder.getScreenDisplayMetrics().density));
    }

    /**
     * Each offset is converted from dp to px with the screen density and truncated toward zero, so
     * [0, 120.5] at density 2 becomes [0, 241]; an empty array yields an empty list, not null.
     */
    @ReactProp(name = "snapToOffsets")
    public void setSnapToOffsets(ReactNestedScrollView view, @Nullable ReadableArray offsets) {
        if (offsets == null) {
            // A cleared prop sets no snap offsets.
            view.setSnapOffsets(null);
            return;
        }
        DisplayMetrics screenDisplayMetrics = DisplayMetricsHolder.getScreenDisplayMetrics();
        List<Integer> offsetsInPx = new ArrayList<>();
        for (int i = 0; i < offsets.size(); i++) {
            offsetsInPx.add((int) (offsets.getDouble(i) * screenDisplayMetrics.density));
        }
        view.setSnapOffsets(offsetsInPx);
    }

    @ReactProp(name = "removeClippedSubviews")
    public void setRemoveClippedSubviews(ReactNestedScrollView view, boolean removeClippedSubviews) {
        view.setRemoveClippedSubviews(removeClippedSubviews);
    }

    @ReactProp(name = "sendMomentumEvents")
    public void setSendMomentumEvents(ReactNestedScrollView view, boolean sendMomentumEvents) {
        view.setSendMomentumEvents(sendMomentumEvents);
    }

    @ReactProp(name = "scrollPerfTag")
    public void setScrollPerfTag(ReactNestedScrollView view, @Nullable String tag) {
        view.setScrollPerfTag(tag);
    }

    /**
     * When the prop is unset or cleared, the value falls back to Color.TRANSPARENT.
     */
    @ReactProp(name = "endFillColor", customType = "Color", defaultInt = Color.TRANSPARENT)
    public void setBottomFillColor(ReactNestedScrollView view, int color) {
        view.setEndFillColor(color);
    }

    /**
     * The shared scroll helper turns the JS string into an Android View over-scroll mode constant.
     */
    @ReactProp(name = "overScrollMode")
    public void setOverScrollMode(ReactNestedScrollView view, String value) {
        view.setOverScrollMode(ReactScrollViewHelper.parseOverScrollMode(value));
    }

    /**
     * This goes through ViewCompat instead of calling the View method directly, because that
     * method only exists from API 21, while this class targets older levels.
     */
    @ReactProp(name = "nestedScrollEnabled")
    public void setNestedScrollEnabled(ReactNestedScrollView view, boolean value) {
        ViewCompat.setNestedScrollingEnabled(view, value);
    }

    /**
     * The command names and ids come from the stock scroll view helper, so the same JS scroll
     * commands used for ScrollView also work on this view.
     */
    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        return ReactScrollViewCommandHelper.getCommandsMap();
    }

    @Override
    public void receiveCommand(ReactNestedScrollView scrollView, int commandId, @Nullable ReadableArray args) {
        // The helper decodes commandId and args, then calls back into scrollTo, scrollToEnd or
        // flashScrollIndicators on this handler.
        ReactScrollViewCommandHelper.receiveCommand(this, scrollView, commandId, args);
    }

    @Override
    public void flashScrollIndicators(ReactNestedScrollView scrollView) {
        scrollView.flashScrollIndicators();
    }

    @Override
    public void scrollTo(ReactNestedScrollView scrollView, ReactScrollViewCommandHelper.ScrollToCommandData data) {
        // For an animated request, a zero-velocity fling is sent first to stop any momentum scroll
        // already running, and the view then animates to the target. An unanimated request jumps
        // straight there.
        if (data.mAnimated) {
            scrollView.fling(0);
            scrollView.smoothScrollTo(data.mDestX, data.mDestY);
        } else {
            scrollView.scrollTo(data.mDestX, data.mDestY);
        }
    }

    /**
     * Index 0 is the uniform borderRadius. Indices 1 to 4 are the corners and are passed on as
     * index - 1, so borderTopLeftRadius becomes corner 0 and borderBottomLeftRadius becomes corner
     * 3. NaN means unset and is passed through without conversion, so the view can tell it apart
     * from 0.
     */
    @ReactPropGroup(names = {
            "borderRadius",
            "borderTopLeftRadius",
            "borderTopRightRadius",
            "borderBottomRightRadius",
            "borderBottomLeftRadius",
    }, defaultFloat = Float.NaN)
    public void setBorderRadius(ReactNestedScrollView view, int index, float borderRadius) {
        if (!YogaConstants.isUndefined(borderRadius)) {
            borderRadius = PixelUtil.toPixelFromDIP(borderRadius);
        }
        if (index == 0) {
            view.setBorderRadius(borderRadius);
        } else {
            view.setBorderRadius(borderRadius, index - 1 /* spacingType */);
        }
    }

    @ReactProp(name = "borderStyle")
    public void setBorderStyle(ReactNestedScrollView view, @Nullable String borderStyle) {
        view.setBorderStyle(borderStyle);
    }

    /**
     * The index picks the edge through SPACING_TYPES, so borderLeftWidth (index 1) goes to
     * Spacing.LEFT. A defined width of 2 dp at density 3 reaches the view as 6 px; NaN stays NaN.
     */
    @ReactPropGroup(names = {
            "borderWidth",
            "borderLeftWidth",
            "borderRightWidth",
            "borderTopWidth",
            "borderBottomWidth"
    }, defaultFloat = Float.NaN)
    public void setBorderWidth(ReactNestedScrollView view, int index, float width) {
        if (!YogaConstants.isUndefined(width)) {
            width = PixelUtil.toPixelFromDIP(width);
        }
        view.setBorderWidth(SPACING_TYPES[index], width);
    }

    @ReactPropGroup(names = {
            "borderColor",
            "borderLeftColor",
            "borderRightColor",
            "borderTopColor",
            "borderBottomColor"
    }, customType = "Color")
    public void setBorderColor(ReactNestedScrollView view, int index, Integer color) {
        // The packed ARGB int is split into a 24-bit RGB part and an 8-bit alpha part, both as
        // floats: 0x80FF0000 gives rgb 16711680 and alpha 128. The unsigned shift keeps alpha
        // positive when the top bit is set. A cleared colour (null) becomes NaN for both parts.
        float rgb = color == null ? Float.NaN : (float) (color & 0x00FFFFFF);
        float alpha = color == null ? Float.NaN : (float) (color >>> 24);
        view.setBorderColor(SPACING_TYPES[index], rgb, alpha);
    }

    @ReactProp(name = "overflow")
    public void setOverflow(
            ReactNestedScrollView view,
            @Nullable String overflow) {
        view.setOverflow(overflow);
    }

    @Override
    public void scrollToEnd(ReactNestedScrollView scrollView, ReactScrollViewCommandHelper.ScrollToEndCommandData data) {
        // The target is the first child's height plus the bottom padding; a 2000 px child with 40
        // px padding gives y = 2040. The horizontal offset is kept as it is.
        int bottom = scrollView.getChildAt(0).getHeight() + scrollView.getPaddingBottom();
        if (data.mAnimated) {
            scrollView.fling(0);
            scrollView.smoothScrollTo(scrollView.getScrollX(), bottom);
        } else {
            scrollView.scrollTo(scrollView.getScrollX(), bottom);
        }
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return createExportedCustomDirectEventTypeConstants();
    }

    /**
     * This is public and static, so the mapping can be built without a manager instance. Each
     * native scroll event name is registered as a direct event whose JS handler prop is the paired
     * registrationName.
     */
    public static Map<String, Object> createExportedCustomDirectEventTypeConstants() {
        return MapBuilder.<String, Object>builder()
                .put(
                        ScrollEventType.getJSEventName(ScrollEventType.SCROLL),
                        MapBuilder.of("registrationName", "onScroll"))
                .put(
                        ScrollEventType.getJSEventName(ScrollEventType.BEGIN_DRAG),
                        MapBuilder.of("registrationName", "onScrollBeginDrag"))
                .put(
                        ScrollEventType.getJSEventName(ScrollEventType.END_DRAG),
                        MapBuilder.of("registrationName", "onScrollEndDrag"))
                .put(
                        ScrollEventType.getJSEventName(ScrollEventType.MOMENTUM_BEGIN),
                        MapBuilder.of("registrationName", "onMomentumScrollBegin"))
                .put(
                        ScrollEventType.getJSEventName(ScrollEventType.MOMENTUM_END),
                        MapBuilder.of("registrationName", "onMomentumScrollEnd"))
                .build();
    }
}
