/*
 * Wraps one ProgressDialog for an activity, showing Strings.LOADING_MESSAGE and set
 * non-cancellable so the user cannot close it; show and dismiss pass straight through.
 */
package pl.welrilin.p24lib.util;

import android.app.Activity;
import android.app.ProgressDialog;

import pl.welrilin.p24lib.texts.Strings;

public class ProgressDialogHelper {

    private final ProgressDialog dialog;

    public ProgressDialogHelper(Activity activity) {
        dialog = new ProgressDialog(activity);
        dialog.setMessage(Strings.LOADING_MESSAGE);
        dialog.setCancelable(false);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
