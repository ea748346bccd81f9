/*
 * Wraps an Android CountDownTimer that reports the remaining time once per second to a
 * TimerUtilsInterface callback, formatted with an adjustable DateFormat pattern, and tracks
 * whether a countdown is running. startTimer always cancels any previous countdown first, so each
 * instance has at most one live timer. Both onFinish and stopTimer clear the active flag.
 */
package pl.mimedex.ibokmobile.util;

import android.os.CountDownTimer;
import android.text.format.DateFormat;

public class TimerUtils {
    private boolean timerIsActive = false;
    private CountDownTimer countDownTimer = null;
    /**
     * Pattern passed to DateFormat.format. "s" renders the seconds field, so 65000 ms left shows
     * as 5.
     */
    private String timeFormat = "s";
    private TimerUtilsInterface timerUtilsInterface;

    public TimerUtils(TimerUtilsInterface timerUtilsInterface) {
        this.timerUtilsInterface = timerUtilsInterface;
    }

    public void startTimer(Long time) {
        // Cancelling first stops a restart from leaving the old timer ticking alongside the new
        // one.
        stopTimer();
        timerIsActive = true;
        // Ticks every 1000 ms. The first onTick fires right after start, with close to the full
        // time left.
        countDownTimer = new CountDownTimer(time, 1000) {
            public void onTick(long millisUntilFinished) {
                timerUtilsInterface.onTimeChanged(parseTime(millisUntilFinished));
            }

            // The callback runs before the flag is cleared, so isTimerIsActive still reads true
            // inside onFinish.
            public void onFinish() {
                timerUtilsInterface.onFinish();
                timerIsActive = false;
            }
        }.start();
    }

    public void stopTimer() {
        // There is nothing to cancel before the first start or after a stop.
        if (countDownTimer == null)
            return;
        countDownTimer.cancel();
        timerIsActive = false;
        countDownTimer = null;
    }

    private synchronized String parseTime(long time) {
        return DateFormat.format(timeFormat, time).toString();
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    public boolean isTimerIsActive() {
        return timerIsActive;
    }
}
