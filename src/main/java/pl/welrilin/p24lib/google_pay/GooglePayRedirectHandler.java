/*
 * Page listener that looks at each loaded page. When the URL starts with the return address, it
 * reads the status parameter and reports completion for "success", or an error carrying that
 * status for any other value.
 */
package pl.welrilin.p24lib.google_pay;

import android.net.Uri;
import android.webkit.WebView;

import pl.welrilin.p24lib.util.P24Keys;
import pl.welrilin.p24lib.web.PageLoadListener;

class GooglePayRedirectHandler implements PageLoadListener {

    interface RedirectCallback {
        void onGooglePayRedirectCompleted();

        void onGooglePayRedirectError(String message);
    }

    private final RedirectCallback callback;

    GooglePayRedirectHandler(RedirectCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPageLoaded(WebView view) {
        String url = view.getUrl();
        if (url != null && url.startsWith(P24Keys.URL_RETURN.toString())) {
            String status = Uri.parse(url).getQueryParameter("status");
            // A missing status gives null, which takes the error path with a null message; pages
            // outside the return address are ignored.
            if ("success".equals(status)) {
                callback.onGooglePayRedirectCompleted();
            } else {
                callback.onGooglePayRedirectError(status);
            }
        }
    }
}
