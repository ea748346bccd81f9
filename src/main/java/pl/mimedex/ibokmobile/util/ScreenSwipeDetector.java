/*
 * Turns horizontal flings on a view into left or right swipe callbacks. Set as the view's
 * OnTouchListener, it passes every touch event to a GestureDetector, which calls back onDown and
 * onFling on this same object.
 */
package pl.mimedex.ibokmobile.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ScreenSwipeDetector extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
    private ScreenSwipeListener screenSwipeListener;

    private GestureDetector gestureDetector;

    /**
     * Minimum horizontal travel in pixels and minimum horizontal speed in pixels per second for a
     * swipe.
     */
    private static int threshold = 100;
    private static int velocity_threshold = 100;

    public ScreenSwipeDetector(Context context, ScreenSwipeListener listener) {
        this.screenSwipeListener = listener;
        gestureDetector = new GestureDetector(context, this);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            float xDiff = e2.getX() - e1.getX();
            float yDiff = e2.getY() - e1.getY();
            // Only mostly horizontal gestures count: 150 px right and 40 px down at 300 px/s is a
            // right swipe, while 150 px right and 200 px down is ignored.
            if (Math.abs(xDiff) > Math.abs(yDiff)) {
                if (Math.abs(xDiff) > threshold    &&
                        Math.abs(velocityX) > velocity_threshold) {
                    if (xDiff > 0) {
                        screenSwipeListener.onRightSwipeListener();
                    } else {
                        screenSwipeListener.onLeftSwipeListener();
                    }
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The fling is reported as consumed whether or not a swipe was recognised, and also after
        // an exception.
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true on the down event makes onTouch consume it, so the view keeps receiving
        // the rest of the gesture and the fling can be detected.
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
