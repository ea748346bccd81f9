/*
 * Decides whether to listen for incoming SMS on an activity, asks for the RECEIVE_SMS permission
 * when needed, and registers an SmsReceiver tied to that activity's lifetime. checkAndStart needs
 * the paste-SMS setting, telephony or an emulator, and an SMS action other than 3. It then either
 * shows the three-button rationale or, if permission is already held, creates and registers the
 * receiver. After the user allows, a one-shot lifecycle callback re-runs checkAndStart when the
 * same activity resumes. setPasswordListener and clearListener do nothing until a receiver exists.
 */
package pl.welrilin.p24lib.sms;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import pl.welrilin.p24lib.settings.SdkSettings;
import pl.welrilin.p24lib.support.Dialogs;
import pl.welrilin.p24lib.support.NetworkUtils;
import pl.welrilin.p24lib.texts.Strings;
import pl.welrilin.p24lib.util.ActivityLifecycleAdapter;
import pl.welrilin.p24lib.util.DeviceUtils;

public class SmsPermissionHelper {

    /**
     * Null until permission is granted, and set back to null after unregistering.
     */
    private SmsReceiver receiver;
    private boolean registered;
    /**
     * Identity hash of the activity waiting for a permission answer; set to -1 once that answer
     * has been checked.
     */
    private int activityHash;

    public void clearListener() {
        if (receiver != null)
            receiver.setListener(null);
    }

    public void checkAndStart(Activity activity) {
        boolean isMobile = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        // An emulator counts as mobile even without the telephony feature.
        if (!isMobile && DeviceUtils.isEmulator()) isMobile = true;

        boolean hasFeature = isEnabled(isMobile);
        // 3 - obsługa SMS wyłączona przez użytkownika
        boolean smsAllowed = NetworkUtils.getSmsAction(activity) != 3;

        if (hasFeature && smsAllowed) {
            boolean shouldAsk = NetworkUtils.getSmsAskForPermission(activity);
            boolean granted = ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED;
            // If permission is missing and asking is turned off, nothing happens; once permission
            // is granted, the ask flag is not consulted.
            if (shouldAsk && !granted) {
                showPermissionRationale(activity);
            } else if (granted) {
                // Each call that finds permission granted creates a new receiver and replaces the
                // field.
                receiver = SmsReceiver.createForSms();
                registerReceiver(activity);
            }
        }
    }

    private boolean isEnabled(boolean isMobile) {
        return SdkSettings.isPasteSmsEnabled() && isMobile;
    }

    private void showPermissionRationale(final Activity activity) {
        Dialogs.showThreeButtonDialog(activity, Strings.SMS_PERMISSION_MESSAGE, Strings.SMS_PERMISSION_TITLE, Strings.BUTTON_ALLOW,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The resume watcher must be registered before the system dialog pauses
                        // the activity. The permission result is never read directly; the resume
                        // re-check reads the granted state instead.
                        watchForResume(activity);
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.RECEIVE_SMS}, 1);
                    }
                },
                Strings.BUTTON_NOT_NOW, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "Not now" keeps asking turned on, so the next checkAndStart shows the
                        // dialog again.
                        NetworkUtils.setSmsAskForPermission(activity, true);
                    }
                },
                Strings.BUTTON_NEVER, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "Never" stores action 3, which makes every later checkAndStart skip SMS
                        // handling, and also stops the asking.
                        NetworkUtils.setSmsAction(activity, 3);
                        NetworkUtils.setSmsAskForPermission(activity, false);
                    }
                });
    }

    private void watchForResume(final Activity activity) {
        activityHash = System.identityHashCode(activity);
        activity.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityResumed(Activity resumed) {
                // The callback removes itself on the first resume of any activity, so it fires at
                // most once. If a different activity resumes first, the re-check is dropped.
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                if (isSameActivity(resumed)) {
                    activityHash = -1;
                    checkAndStart(resumed);
                }
            }
        });
    }

    private boolean isSameActivity(Activity activity) {
        return activityHash == System.identityHashCode(activity);
    }

    private void registerReceiver(final Activity activity) {
        try {
            // Registered on the activity's context. The destroy callback below undoes it, and
            // registration errors are only printed.
            activity.registerReceiver(receiver, receiver.getFilter());
            registered = true;
            activity.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {

                @Override
                public void onActivityDestroyed(Activity destroyed) {
                    // Lifecycle callbacks are application-wide, so destroy events of other
                    // activities are ignored by reference comparison.
                    if (destroyed != activity) return;
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                    unregisterReceiver(destroyed);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterReceiver(Activity activity) {
        // The registered flag guards against unregistering twice.
        if (receiver != null && registered) {
            try {
                activity.unregisterReceiver(receiver);
                registered = false;
                receiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setPasswordListener(AutoFillListener listener) {
        if (receiver != null)
            receiver.setListener(listener);
    }

}
