/*
 * Callback contract for TimerUtils: a formatted remaining time on each tick, then a finish
 * notification.
 */
package pl.mimedex.ibokmobile.util;

public interface TimerUtilsInterface {
    void onTimeChanged(String time);

    void onFinish();
}
