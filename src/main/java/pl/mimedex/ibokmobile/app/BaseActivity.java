/*
 * Gives every screen a shared setup: onCreate colours the status bar, then builds a Connector and
 * a NotificationUtil bound to the activity, and a DataHandlerSession only when the activity is a
 * ContentActivity. Subclasses can rely on these public fields once super.onCreate has returned.
 * onClosePressed offers an exit dialog that closes the whole task stack when confirmed.
 */
package pl.mimedex.ibokmobile.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import pl.mimedex.ibokmobile.R;
import pl.mimedex.ibokmobile.api.controller.Connector;
import pl.mimedex.ibokmobile.core.App;
import pl.mimedex.ibokmobile.notification.NotificationUtil;
import pl.mimedex.ibokmobile.util.DataHandlerSession;

public abstract class BaseActivity extends AppCompatActivity {

    public DataHandlerSession dataHandlerSession;
    public Connector connector;
    public NotificationUtil notificationUtil;

    /**
     * Only the positive button acts, closing this activity and every one below it in the task; the
     * negative button does nothing here, so the dialog just dismisses.
     */
    DialogInterface.OnClickListener dialogClickListenerBackPressed = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            if (id == DialogInterface.BUTTON_POSITIVE) {
                finishAffinity();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusBar(R.color.statusBar);

        setDataHandlerSession();
        setConnector();
        setNotificationUtil();
    }

    /**
     * No session object is cleared here; the method finishes this activity and removes its task
     * from the recents list.
     */
    public void removeDataHandlerSession() {
        finishAndRemoveTask();
    }

    public void statusBar(int color) {
        getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), color));
    }

    public void hideKeyboard() {
        App.hideKeyboard(BaseActivity.this);
    }

    /**
     * For any other activity the field stays null, which is why refreshSessionTimerIfRunning
     * checks for null. The auto-login flag is read from the same session preferences file that
     * holds the remembered session.
     */
    private void setDataHandlerSession() {
        if (this instanceof ContentActivity) {
            SharedPreferences sharedPreferences = App.getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.SESSION");
            boolean isAutoLogin = sharedPreferences.getBoolean("auto_login", false);

            dataHandlerSession = new DataHandlerSession(isAutoLogin);
        }
    }

    private void setConnector() {
        connector = new Connector(this);
    }

    private void setNotificationUtil() {
        notificationUtil = new NotificationUtil(this);
    }

    public void onClosePressed(Context context) {
        // The builder uses the passed context, while the message text comes from this activity's
        // resources.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogShape);
        builder.setMessage(getResources().getString(R.string.out_text))
                .setPositiveButton("Tak", dialogClickListenerBackPressed)
                .setNegativeButton("Nie", dialogClickListenerBackPressed);
        AlertDialog alert = builder.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.show();
    }

    public void refreshSessionTimerIfRunning() {
        if (dataHandlerSession != null) {
            dataHandlerSession.restartTimerIfRunning();
        }
    }

}
