package com.evrivo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

/**
 * One page of the article switcher. A horizontal fling is reported as a swipe (to the right page
 * when the finger moves left), a pinch as a scale change relative to the gesture's start.
 */
public class SwitcherLayout extends FrameLayout {
    /** A fling: isRight when the next (right) page is wanted; velocity in px/s. */
    public interface OnSwipeListener {
        void onSwipe(boolean isRight, float velocity);
    }

    /** A pinch: onPinch gets the scale since the gesture began, minus 1 (0 = unchanged). */
    public interface OnPinchListener {
        void onPinchStart();

        void onPinch(float scaleFactor);
    }

    private OnSwipeListener swipeListener;
    private OnPinchListener pinchListener;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private boolean scaling;

    public SwitcherLayout(Context context) {
        this(context, null);
    }

    public SwitcherLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new FlingListener());
        scaleDetector = new ScaleGestureDetector(context, new PinchListener());
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.swipeListener = listener;
    }

    public void setPinchToZoomListener(OnPinchListener listener) {
        this.pinchListener = listener;
    }

    public OnPinchListener getPinchToZoomListener() {
        return pinchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The scale detector is fed only while a pinch listener is set, since onScaleBegin calls
        // that listener without checking it.
        if (pinchListener != null) {
            scaleDetector.onTouchEvent(event);
        }
        // Fling detection pauses during a pinch, so two moving fingers are not taken as a swipe.
        if (!scaling) {
            gestureDetector.onTouchEvent(event);
        }
        // The gesture is claimed while scaling even if no child takes the event, so the rest of
        // the pinch still comes here.
        return super.dispatchTouchEvent(event) || scaling;
    }

    /** A fling of the given horizontal velocity, as the gesture detector reports it. */
    public boolean fling(float velocityX, float velocityY) {
        // Mostly horizontal flings only, so scrolling the article up and down does not switch.
        if (swipeListener == null || Math.abs(velocityX) <= Math.abs(velocityY)) {
            // Flings with equal horizontal and vertical speed are ignored too.
            return false;
        }
        // A negative velocityX means the finger moved left, so the right page is wanted. The
        // velocity is passed on with its sign.
        swipeListener.onSwipe(velocityX < 0, velocityX);
        return true;
    }

    /** Pinch start, then the scale since the start, as the scale detector reports it. */
    public void pinch(float totalScale) {
        if (pinchListener != null) {
            pinchListener.onPinch(totalScale - 1f);
        }
    }

    private class FlingListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return fling(velocityX, velocityY);
        }
    }

    private class PinchListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            scaling = true;
            // Each pinch starts again from 1, so onPinch values never carry over between gestures.
            scale = 1f;
            pinchListener.onPinchStart();
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Per-event factors multiply. For example, 1.1 then 1.2 gives 1.32, and onPinch gets
            // 0.32.
            scale *= detector.getScaleFactor();
            pinch(scale);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Swipes are detected again from the next touch event.
            scaling = false;
        }
    }
}
