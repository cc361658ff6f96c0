/*
 * Turns React props, touches and flings into scroll behaviour and JS scroll events. Setters store
 * props in fields that the touch, fling and draw code reads later. onTouchEvent records the
 * current event while NestedScrollView handles it, so onScrollChanged can tell a finger drag from
 * other scrolling and emit begin-drag. fling may redirect the motion to a snap point, then posts
 * mMomentumWatcher, which polls the shared scroller until it stops. Clipping state is kept for
 * removeClippedSubviews and refreshed on each reported scroll.
 */
package com.ixnetia;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.widget.NestedScrollView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ReactClippingViewGroup;
import com.facebook.react.uimanager.ReactClippingViewGroupHelper;
import com.facebook.react.uimanager.ViewProps;
import com.facebook.react.uimanager.events.NativeGestureUtil;
import com.facebook.react.views.scroll.FpsListener;
import com.facebook.react.views.scroll.OnScrollDispatchHelper;
import com.facebook.react.views.scroll.ReactScrollViewHelper;
import com.facebook.react.views.scroll.VelocityHelper;
import com.facebook.react.views.view.ReactViewBackgroundManager;

import java.lang.reflect.Field;
import java.util.List;

import javax.annotation.Nullable;

/**
 * A React Native scroll view built on {@link NestedScrollView}, so that it scrolls together with
 * the nested scrolling views around it. React Native's UIManager measures and places the view and
 * its content itself.
 */
public class ReactNestedScrollView extends NestedScrollView implements ReactClippingViewGroup {

    /**
     * Gates scroll events: onScrollChanged emits one only when this helper returns true, and reads
     * its fling velocities for the event.
     */
    private final OnScrollDispatchHelper mOnScrollDispatchHelper = new OnScrollDispatchHelper();
    /**
     * Fed every touch event in onTouchEvent; its velocities go with the end-drag event.
     */
    private final VelocityHelper mVelocityHelper = new VelocityHelper();
    /**
     * Receives all border setters; it draws the borders as the view's background.
     */
    private final ReactViewBackgroundManager mReactBackgroundManager = new ReactViewBackgroundManager(this);
    /**
     * Reused on every onDraw; its colour is set just before drawing, so a new end-fill colour
     * shows on the next draw.
     */
    private final Paint mEndFillPaint = new Paint();
    /**
     * Reused by draw to hold the visible area each frame.
     */
    private final Rect mDrawingRect = new Rect();
    /**
     * The same OverScroller that NestedScrollView flings with, so friction set here and getFinalY
     * read here act on its flings.
     */
    private final OverScroller mScroller;
    /**
     * May be null; enableFpsListener and disableFpsListener act only when both it and
     * mScrollPerfTag are set.
     */
    @Nullable
    private final FpsListener mFpsListener;
    /**
     * Null leaves the FPS listener untouched.
     */
    @Nullable
    private String mScrollPerfTag;
    /**
     * Any value other than ViewProps.VISIBLE, null included, makes draw clip to the visible area.
     */
    @Nullable
    private String mOverflow;
    /**
     * When non-null, snapPoint uses these offsets and ignores mSnapInterval.
     */
    @Nullable
    private List<Integer> mSnapOffsets;
    /**
     * Created the first time clipping is turned on and kept after it is turned off.
     */
    @Nullable
    private Rect mClippingRect;
    /** The touch event that NestedScrollView is handling, while it handles it. */
    @Nullable
    private MotionEvent mTouchEvent;
    private boolean mScrollEnabled = true;
    /**
     * True from the first finger-driven scroll change until the finger lifts or the gesture is
     * cancelled.
     */
    private boolean mDragging;
    private boolean mSendMomentumEvents;
    private boolean mRemoveClippedSubviews;
    /**
     * Zero or less turns off interval snapping.
     */
    private int mSnapInterval;
    /**
     * Transparent means onDraw paints no end fill.
     */
    private int mEndFillColor = Color.TRANSPARENT;

    /** Runs while a fling goes on, and ends its momentum once its scroller stops. */
    private final Runnable mMomentumWatcher = new Runnable() {
        @Override
        public void run() {
            // While the fling runs, the watcher posts itself again every MOMENTUM_DELAY and does
            // nothing else.
            if (!mScroller.isFinished()) {
                postOnAnimationDelayed(this, ReactScrollViewHelper.MOMENTUM_DELAY);
                return;
            }
            // Momentum end is sent only when asked for, but the FPS listener is turned off either
            // way.
            if (mSendMomentumEvents) {
                ReactScrollViewHelper.emitScrollMomentumEndEvent(ReactNestedScrollView.this);
            }
            disableFpsListener();
        }
    };

    public ReactNestedScrollView(ReactContext context, @Nullable FpsListener fpsListener) {
        // In a scroll view's style, which gives it the vertical scroll bar that it flashes.
        super(context, null, android.R.attr.scrollViewStyle);
        mFpsListener = fpsListener;
        // NestedScrollView keeps the scroller of its flings to itself; the deceleration rate and
        // the end of a fling need it.
        try {
            Field scroller = NestedScrollView.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            mScroller = (OverScroller) scroller.get(this);
        } catch (ReflectiveOperationException e) {
            // mScroller is final and has no fallback, so a missing field fails construction.
            throw new IllegalStateException(e);
        }
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        mScrollEnabled = scrollEnabled;
    }

    public void setDecelerationRate(float decelerationRate) {
        // Friction is one minus the rate: 0.9 gives friction 0.1. A lower rate means more friction
        // and a shorter fling.
        mScroller.setFriction(1.0f - decelerationRate);
    }

    public void setSnapInterval(int snapInterval) {
        // Read only by the next fling; a fling already under way keeps its course.
        mSnapInterval = snapInterval;
    }

    public void setSnapOffsets(List<Integer> snapOffsets) {
        // Null turns offset snapping off, which hands snapping back to mSnapInterval.
        mSnapOffsets = snapOffsets;
    }

    public void setSendMomentumEvents(boolean sendMomentumEvents) {
        mSendMomentumEvents = sendMomentumEvents;
    }

    public void setScrollPerfTag(@Nullable String scrollPerfTag) {
        mScrollPerfTag = scrollPerfTag;
    }

    public void setEndFillColor(int color) {
        mEndFillColor = color;
        // Redraws so that onDraw paints with the new colour.
        invalidate();
    }

    public void setOverflow(@Nullable String overflow) {
        mOverflow = overflow;
        // Redraws so that draw applies or drops the clip.
        invalidate();
    }

    public void flashScrollIndicators() {
        // Shows the scroll bars, which then fade out as usual.
        awakenScrollBars();
    }

    public void setBorderWidth(int position, float width) {
        mReactBackgroundManager.setBorderWidth(position, width);
    }

    public void setBorderColor(int position, float color, float alpha) {
        mReactBackgroundManager.setBorderColor(position, color, alpha);
    }

    public void setBorderRadius(float borderRadius) {
        mReactBackgroundManager.setBorderRadius(borderRadius);
    }

    public void setBorderRadius(float borderRadius, int position) {
        mReactBackgroundManager.setBorderRadius(borderRadius, position);
    }

    public void setBorderStyle(@Nullable String style) {
        mReactBackgroundManager.setBorderStyle(style);
    }

    /**
     * Takes the spec sizes whatever their mode and never measures the child.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The UIManager measures the content; the view takes the size that it is given.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    /**
     * super.onLayout is not called, so the child is not positioned here.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The content stays where the UIManager put it; scrollTo brings the scroll position back
        // within it.
        scrollTo(getScrollX(), getScrollY());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While scrolling is disabled, touches are never intercepted and go on to the children.
        return mScrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves the gesture unconsumed; no velocity is tracked for it.
        if (!mScrollEnabled) {
            return false;
        }
        // Fed before the drag-end check so the end-drag velocity includes this final UP event.
        mVelocityHelper.calculateVelocity(ev);
        int action = ev.getActionMasked();
        // The drag ends before NestedScrollView starts the fling that may follow it.
        if (mDragging && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            mDragging = false;
            ReactScrollViewHelper.emitScrollEndDragEvent(this, mVelocityHelper.getXVelocity(), mVelocityHelper.getYVelocity());
            // A fling that follows turns the listener back on.
            disableFpsListener();
        }
        // Set only for the duration of super.onTouchEvent, so scroll changes from a fling or
        // scrollTo see null here.
        mTouchEvent = ev;
        boolean handled = super.onTouchEvent(ev);
        mTouchEvent = null;
        return handled;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        // Only the first finger-driven change starts a drag. Later ones in the same gesture find
        // mDragging already true.
        if (mTouchEvent != null && !mDragging) {
            // The content has started to follow the finger.
            mDragging = true;
            NativeGestureUtil.notifyNativeGestureStarted(this, mTouchEvent);
            ReactScrollViewHelper.emitScrollBeginDragEvent(this);
            enableFpsListener();
        }
        // The clipping rect is updated before the event so clipped children match the new
        // position.
        if (mOnScrollDispatchHelper.onScrollChanged(x, y)) {
            updateClippingRect();
            ReactScrollViewHelper.emitScrollEvent(this, mOnScrollDispatchHelper.getXFlingVelocity(), mOnScrollDispatchHelper.getYFlingVelocity());
        }
    }

    @Override
    public void fling(int velocityY) {
        // super.fling starts the scroller, so getFinalY then gives the natural rest position that
        // snapPoint starts from.
        super.fling(velocityY);
        // A fling of no speed only stops the scroller, as before a scrollTo.
        if (velocityY != 0 && (mSnapInterval > 0 || mSnapOffsets != null)) {
            smoothScrollTo(getScrollX(), snapPoint(mScroller.getFinalY(), velocityY));
        }
        if (mSendMomentumEvents) {
            // Sends an x velocity of 0 with the y velocity as passed.
            ReactScrollViewHelper.emitScrollMomentumBeginEvent(this, 0, velocityY);
        }
        enableFpsListener();
        // Drops any pending watcher first, so a new fling during another leaves only one watcher
        // polling.
        removeCallbacks(mMomentumWatcher);
        postOnAnimationDelayed(mMomentumWatcher, ReactScrollViewHelper.MOMENTUM_DELAY);
    }

    /**
     * The snap point at or beyond restY, where the fling would come to rest, in the fling's
     * direction; restY itself when no offset lies there.
     */
    private int snapPoint(int restY, int velocityY) {
        // Reached only with mSnapInterval above zero, so the division is safe. With interval 100
        // and restY 347, a downward fling (velocity above zero) gives ceil 4, so 400; an upward
        // one gives floor 3, so 300. A restY of 400 stays 400 either way.
        if (mSnapOffsets == null) {
            double intervals = (double) restY / mSnapInterval;
            return (int) (velocityY > 0 ? Math.ceil(intervals) : Math.floor(intervals)) * mSnapInterval;
        }
        Integer nearest = null;
        // With offsets [337, 377, 547], restY 347 and velocity above zero, 377 and 547 lie ahead
        // and 377 is nearest. With velocity below zero only 337 does. An empty list, or none
        // ahead, returns restY.
        for (int offset : mSnapOffsets) {
            boolean ahead = velocityY > 0 ? offset >= restY : offset <= restY;
            // The strict comparison keeps the earlier offset in the list when two are equally
            // near.
            if (ahead && (nearest == null || Math.abs(offset - restY) < Math.abs(nearest - restY))) {
                nearest = offset;
            }
        }
        return nearest == null ? restY : nearest;
    }

    private void enableFpsListener() {
        if (mFpsListener != null && mScrollPerfTag != null) {
            mFpsListener.enable(mScrollPerfTag);
        }
    }

    private void disableFpsListener() {
        if (mFpsListener != null && mScrollPerfTag != null) {
            mFpsListener.disable(mScrollPerfTag);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Clipping comes before super.draw, so background, content and scroll bars are all cut to
        // the drawing rect, which includes the scroll offset.
        if (!ViewProps.VISIBLE.equals(mOverflow)) {
            getDrawingRect(mDrawingRect);
            canvas.clipRect(mDrawingRect);
        }
        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        View content = getChildAt(0);
        // With content ending at 250 in a view 400 tall, this fills the band from 250 to 400. It
        // paints before super.onDraw, so it lies beneath whatever that draws.
        if (mEndFillColor != Color.TRANSPARENT && content != null && content.getBottom() < getHeight()) {
            mEndFillPaint.setColor(mEndFillColor);
            canvas.drawRect(0, content.getBottom(), getWidth(), getHeight(), mEndFillPaint);
        }
        super.onDraw(canvas);
    }

    @Override
    public void setRemoveClippedSubviews(boolean removeClippedSubviews) {
        // The rect is made before the flag is set, so updateClippingRect below never sees the flag
        // on with a null rect.
        if (removeClippedSubviews && mClippingRect == null) {
            mClippingRect = new Rect();
        }
        mRemoveClippedSubviews = removeClippedSubviews;
        updateClippingRect();
    }

    @Override
    public boolean getRemoveClippedSubviews() {
        return mRemoveClippedSubviews;
    }

    @Override
    public void updateClippingRect() {
        // While clipping is off, mClippingRect may still be null, and it is not touched.
        if (!mRemoveClippedSubviews) {
            return;
        }
        ReactClippingViewGroupHelper.calculateClippingRect(this, mClippingRect);
        View content = getChildAt(0);
        // Only the first child is told to update, and only if it clips its own children.
        if (content instanceof ReactClippingViewGroup) {
            ((ReactClippingViewGroup) content).updateClippingRect();
        }
    }

    @Override
    public void getClippingRect(Rect outClippingRect) {
        // Copies the current values into the caller's rect.
        outClippingRect.set(mClippingRect);
    }
}
