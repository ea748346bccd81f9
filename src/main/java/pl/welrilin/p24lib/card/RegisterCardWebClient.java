/*
 * Watches each finished page and, once its URL starts with the return address, ends the owning
 * activity with that URL's status query value as the result.
 */
package pl.welrilin.p24lib.card;

import android.net.Uri;
import android.webkit.WebView;

import pl.welrilin.p24lib.base.P24BaseActivity;
import pl.welrilin.p24lib.util.P24Keys;
import pl.welrilin.p24lib.web.BaseWebViewClient;

/**
 * Kończy rejestrację karty, gdy strona wróci na adres powrotu (URL_RETURN?status=success przy sukcesie).
 */
class RegisterCardWebClient extends BaseWebViewClient {

    private final P24BaseActivity owner;

    RegisterCardWebClient(P24BaseActivity activity) {
        super(activity, activity.getWebView());
        owner = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // super runs first, so base handling still happens. For URL_RETURN?status=success the
        // result is "success"; a return URL without status ends the activity with null.
        if (url != null && url.startsWith(P24Keys.URL_RETURN.toString())) {
            owner.finishWithResult(Uri.parse(url).getQueryParameter("status"));
        }
    }
}
