/*
 * A WebView that turns JavaScript on in its settings as soon as it is built.
 */
package pl.welrilin.p24lib.web;

import android.content.Context;
import android.webkit.WebView;

public class BaseWebView extends WebView {

    public BaseWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }
}
