/*
 * Receives the swipe direction from ScreenSwipeDetector: right for a positive horizontal move,
 * left for a negative one.
 */
package pl.mimedex.ibokmobile.util;

public interface ScreenSwipeListener {
    void onRightSwipeListener();
    void onLeftSwipeListener();
}
