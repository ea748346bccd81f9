/*
 * Builds and shows at once alert dialogs for confirm, message, cancel-confirmation and
 * three-button prompts. The two-button variants go through showConfirmDialogWithView, which uses
 * the shared OK and Cancel texts when a button label is null and skips the title when it is null
 * or empty. Wrapped button listeners run the caller's listener, if there is one, and then cancel
 * the dialog.
 */
package pl.welrilin.p24lib.support;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import pl.welrilin.p24lib.texts.Strings;

public class Dialogs {

    public static AlertDialog showConfirmDialog(Context ctx, String message, String title, String positiveText,
            DialogInterface.OnClickListener positiveOnClickListener, String negativeText,
            DialogInterface.OnClickListener negativeOnClickListener) {
        // A null view means no checkbox is added and no padding is adjusted.
        return showConfirmDialogWithView(ctx, message, title, positiveText, positiveOnClickListener, negativeText,
                negativeOnClickListener, null);
    }

    public static AlertDialog showConfirmDialogWithView(Context ctx, String message, String title, String positiveText,
            final DialogInterface.OnClickListener positiveOnClickListener, String negativeText,
            final DialogInterface.OnClickListener negativeOnClickListener, CheckBox view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText == null ? Strings.okText : positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (positiveOnClickListener != null) {
                            positiveOnClickListener.onClick(dialog, id);
                        }
                        // Cancelling after the caller's listener means the listener still sees the
                        // dialog open; with a null listener the button just closes it.
                        dialog.cancel();
                    }
                });
        builder.setNegativeButton(negativeText == null ? Strings.cancelText : negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (negativeOnClickListener != null) {
                            negativeOnClickListener.onClick(dialog, id);
                        }
                        dialog.cancel();
                    }
                });
        if (title != null && !"".equals(title)) {
            builder.setTitle(title);
        }
        if (view != null) {
            builder.setView(view);
        }

        AlertDialog alert = builder.create();
        alert.show();

        // The message view is looked up only after show(), when the dialog's layout exists; the
        // checkbox then takes the message's text colour, and the parent containers of the message
        // and of the checkbox get fixed pixel paddings.
        if (view != null) {
            TextView alertView = ((TextView) alert.findViewById(android.R.id.message));
            ViewGroup group = (ViewGroup) alertView.getParent();
            view.setTextColor(alertView.getTextColors().getDefaultColor());
            group.setPadding(15, 0, 15, 0);

            group = (ViewGroup) view.getParent();
            group.setPadding(10, 0, 10, 2);
        }

        return alert;
    }

    public static Dialog showMessageDialog(Context ctx, String message, String title,
            final DialogInterface.OnClickListener positiveOnClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // Only a positive button is offered, and its label is always the shared OK text.
        builder.setMessage(message).setPositiveButton(Strings.okText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (positiveOnClickListener != null) {
                    positiveOnClickListener.onClick(dialog, id);
                }
                dialog.cancel();
            }
        });
        if (title != null && !"".equals(title)) {
            builder.setTitle(title);
        }
        Dialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    public static void showCancelableDialog(Context ctx, DialogInterface.OnClickListener okListener,
            DialogInterface.OnClickListener cancelListener) {
        // Marking the shown dialog non-cancelable stops the back key and outside touches from
        // dismissing it, so the user has to pick one of the two buttons.
        showConfirmDialog(ctx, Strings.confirmCancelMessage, Strings.confirmCancelTitle,
                Strings.confirmCancelPositive, okListener,
                Strings.confirmCancelNegative, cancelListener).setCancelable(false);
    }

    public static void showThreeButtonDialog(Context context, String message, String title, String oneText,
            DialogInterface.OnClickListener oneClick, String twoText,
            DialogInterface.OnClickListener twoClick, String threeText,
            DialogInterface.OnClickListener threeClick) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        if (title != null && !"".equals(title)) {
            builder.setTitle(title);
        }
        AlertDialog alert = builder.create();

        // Listeners are attached as given, not wrapped, so a null listener is accepted and no
        // extra cancel is issued; the three labels fill the positive, neutral and negative slots
        // in that order.
        alert.setButton(DialogInterface.BUTTON_POSITIVE, oneText, oneClick);
        alert.setButton(DialogInterface.BUTTON_NEUTRAL, twoText, twoClick);
        alert.setButton(DialogInterface.BUTTON_NEGATIVE, threeText, threeClick);

        alert.show();
    }
}
