/*
 * Provides WebView support routines: an SSL error prompt whose choices depend on whether
 * SecurityCheck.SSL is enabled, a switch that turns on WebView debugging for debuggable builds,
 * and a touch listener that lets a WebView take focus when tapped. The helpers are independent and
 * share no state.
 */
package pl.welrilin.p24lib.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import pl.welrilin.p24lib.texts.Strings;
import pl.welrilin.p24lib.util.P24Keys;
import pl.welrilin.p24lib.util.SecurityCheck;

public class WebViewHelper {

    public static final String plainContentHtml = P24Keys.PLAIN_CONTENT_HTML.toString();

    public static void showSslErrorDialog(final Activity activity, final SslErrorHandler handler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Back presses and outside touches cannot dismiss the dialog, so the handler waits for a
        // button choice.
        builder.setCancelable(false);
        builder.setMessage(Strings.sslErrorMessage);
        builder.setTitle(Strings.sslErrorTitle);
        // With the SSL check enabled the user can only acknowledge, which cancels the load and
        // finishes the activity; otherwise the user can proceed past the error, or cancel and
        // finish.
        if (SecurityCheck.SSL.isEnabled()) {
            builder.setPositiveButton(Strings.okText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                    activity.finish();
                }
            });
        } else {
            builder.setPositiveButton(Strings.proceedText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed();
                }
            });
            builder.setNegativeButton(Strings.cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                    activity.finish();
                }
            });
        }
        builder.show();
    }

    public static void enableWebDebugging(Context context) {
        // FLAG_DEBUGGABLE is one bit in the flags mask: a non-zero AND means the app was built
        // debuggable, and otherwise the debugging setting is left as it was.
        if (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    public static void configureWebView(WebView webView) {
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                int eventaction = motionEvent.getAction();

                switch (eventaction) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        // Focus is requested only on press and release, and only when the view
                        // lacks it, so a tap gives the WebView focus.
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }

                // Returning false leaves the event unconsumed, so the WebView still scrolls and
                // handles clicks itself.
                return false;
            }
        });
    }
}
