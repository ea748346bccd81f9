/*
 * Runs a countdown for the logged-in session and reports it through a DataSessionInterface
 * listener: remaining-time text every second, an alert at 00:30 and a refresh request when it
 * ends. setListener must come before startTimer, because the timer callbacks call the listener
 * without a null check. A continuous session shows no countdown and ends with
 * onRefreshSession(true) instead of false. Sign-out clears stored preferences, then hands control
 * to the initSessionAction set through setLogoutAction.
 */
package pl.mimedex.ibokmobile.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.format.DateFormat;

import pl.mimedex.ibokmobile.R;
import pl.mimedex.ibokmobile.core.App;

public class DataHandlerSession {
    private boolean continuousSession;
    /**
     * The derived duration last passed to sessionTimer, reused unchanged by restartTimerIfRunning.
     */
    private Long timeOutSession;

    CountDownTimer countDownSessionTimer;
    CountDownTimer countDownSignInLockerTimer;

    /**
     * Set true by setListener and false when the countdown finishes; restartTimerIfRunning
     * requires it.
     */
    private boolean sessionTimerIsActive = false;
    private boolean signInLockerTimerIsActive = false;

    private DataSessionInterface onChangeValueListener = null;
    public DataSessionInterface.initSessionAction initSessionAction = null;

    public DataHandlerSession(){
    }

    public DataHandlerSession(boolean continuousSession){
        this.continuousSession = continuousSession;
    }
    //activity listener
    public void setListener(DataSessionInterface listener) {
        this.onChangeValueListener = listener;

        if(listener != null) {
            // A non-null listener marks the timer active even before startTimer runs, which is
            // what later lets restartTimerIfRunning act.
            sessionTimerIsActive = true;
        }
    }

    //activity action
    public void setLogoutAction(DataSessionInterface.initSessionAction signOut) {
        this.initSessionAction = signOut;
    }

    private void sessionTimer(Long milliseconds){
        timeOutSession = milliseconds;
        countDownSessionTimer = new CountDownTimer(milliseconds, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!continuousSession) {
                    onChangeValueListener.onSessionTimeChange("Sesja wygasa za: " + parseTime(millisUntilFinished));

                    // Only a tick whose remaining time formats to exactly 00:30 raises the alert.
                    if (parseTime(millisUntilFinished).equals("00:30")) {
                        onChangeValueListener.onAlertSession(true);
                    }
                }
            }

            @Override
            public void onFinish() {
                onChangeValueListener.onSessionTimeChange(App.getInstance().getString(R.string.identify_time_session));
                if(continuousSession) {
                    onChangeValueListener.onRefreshSession(true);
                } else {
                    onChangeValueListener.onRefreshSession(false);
                }

                // After this, restartTimerIfRunning does nothing until setListener is called
                // again.
                sessionTimerIsActive = false;
            }
        }.start();
    }

    public void restartTimerIfRunning(){
        // Needs a created timer, the active flag and a known duration. The new timer runs the
        // stored derived duration, not the original timeout, so repeated restarts do not shorten
        // it further.
        if(countDownSessionTimer != null && isSessionTimerActive() && timeOutSession != null){
            countDownSessionTimer.cancel();
            sessionTimer(timeOutSession);
        }
    }

    public void stopHandlerSession(){
        // Requires a prior startTimer; before that the timer field is null.
        countDownSessionTimer.cancel();
    }

    private synchronized String parseTime(long milliSeconds) {
        // Formats milliseconds as minutes and seconds, so 90500 becomes 01:30.
        return DateFormat.format("mm:ss", milliSeconds).toString();
    }

    public void startTimer(Long timeOut) {
        Long timeOutBefore;

        try{
            // Runs the timer at 80% of the timeout minus 10 s, so 600000 ms gives 470000 ms; the
            // catch path subtracts 20 s instead.
            timeOutBefore = Double.valueOf(Double.parseDouble(String.valueOf(timeOut)) *0.8).longValue() - 10000;
        } catch (Exception e) {
            timeOutBefore = timeOut - 20000;
        }

        // A 12500 ms timeout yields exactly 0 (10000 minus 10000), which is replaced by a 100000
        // ms timer.
        if(timeOutBefore == 0){
            sessionTimer(100000L);
        } else {
            sessionTimer(timeOutBefore);
        }
    }

    public void removeSid(){
        // Asks the listener for a refresh with false, without touching the timer.
        onChangeValueListener.onRefreshSession(false);
    }

    public void initSignOut(boolean deleteLoginData) {
        // A full sign-out empties all four preference files; otherwise only the sid, user, pass
        // and auto_login entries of the session file are removed.
        if(deleteLoginData){
            App.getInstance().getSharedPreferences("pl.mimedex.ebokmobile.app.SESSION", Context.MODE_PRIVATE).edit().clear().apply();
            App.getInstance().getSharedPreferences("pl.mimedex.ebokmobile.app.SETTINGS", Context.MODE_PRIVATE).edit().clear().apply();
            App.getInstance().getSharedPreferences("pl.mimedex.ebokmobile.app.DATA", Context.MODE_PRIVATE).edit().clear().apply();
            App.getInstance().getSharedPreferences("pl.mimedex.ebokmobile.app.THEME", Context.MODE_PRIVATE).edit().clear().apply();
        } else {
            App.getInstance().getSharedPreferences("pl.mimedex.ebokmobile.app.SESSION", Context.MODE_PRIVATE).edit()
                    .remove("sid").remove("user").remove("pass").remove("auto_login").apply();
        }

        // initSessionAction must have been set through setLogoutAction before this call.
        initSessionAction.onLogoutAction(deleteLoginData);
    }

    public boolean isSessionTimerActive() {
        return sessionTimerIsActive;
    }

    public boolean isSignInLockerTimerActive() {
        return signInLockerTimerIsActive;
    }
}
