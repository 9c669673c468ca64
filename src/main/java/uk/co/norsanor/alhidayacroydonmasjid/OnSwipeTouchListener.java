/*
 * Feeds every touch event on the view into a GestureDetector, whose inner listener maps taps,
 * double taps, long presses and flings onto the public callbacks. onTouch returns what the
 * detector reports, so an event counts as used only when a gesture took it.
 */
package uk.co.norsanor.alhidayacroydonmasjid;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns touches on a view into clicks, double clicks, long clicks and swipes in four directions.
 * The callbacks do nothing here; a subclass overrides those it needs.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    // A fling counts as a swipe when it travels this many pixels at this many pixels per second.
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true for every down event, because onDown does, and that keeps the moves and the
        // lift coming to the view.
        return gestureDetector.onTouchEvent(event);
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Taking the down event is what lets the rest of the gesture arrive.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // onClick fires on the lift of a tap even when a double tap follows, since
            // onSingleTapUp is not held back for the double-tap check.
            onClick();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            onDoubleClick();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // After a long press the detector sends no single tap for the lift, so no onClick
            // follows.
            onLongClick();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // e1 is null when the gesture's down event was not seen.
            if (e1 == null) {
                return false;
            }
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            // The longer axis of the movement decides between a horizontal and a vertical swipe.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                // Both limits must be passed. A 300 px drag at 50 px/s is no swipe, and neither is
                // an 80 px flick, however fast. Equal distances fall to the vertical branch.
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    // Screen x grows to the right, so a positive diffX means a right swipe.
                    if (diffX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    return true;
                }
            } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                // Screen y grows downwards, so a positive diffY means a swipe down.
                if (diffY > 0) {
                    onSwipeDown();
                } else {
                    onSwipeUp();
                }
                return true;
            }
            // A fling under either limit returns false and is left unconsumed.
            return false;
        }
    }

    /**
     * These are override points called from the detector on the view's thread. A gesture left
     * unhandled here is still reported as consumed.
     */
    public void onClick() {
    }

    public void onDoubleClick() {
    }

    public void onLongClick() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }
}
