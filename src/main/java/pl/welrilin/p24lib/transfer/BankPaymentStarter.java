/*
 * Listens for finished pages in the payment WebView and, once the page address starts with
 * URL_RETURN, ends the activity with a TransferResult.
 */
package pl.welrilin.p24lib.transfer;

import android.net.Uri;
import android.webkit.WebView;

import pl.welrilin.p24lib.base.P24BaseActivity;
import pl.welrilin.p24lib.util.P24Keys;
import pl.welrilin.p24lib.web.PageLoadListener;

/**
 * Kończy płatność, gdy bramka wróci na adres powrotu (URL_RETURN?status=success przy sukcesie).
 */
class BankPaymentStarter implements PageLoadListener {

    private final P24BaseActivity activity;

    BankPaymentStarter(P24BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageLoaded(WebView view) {
        String url = view.getUrl();
        if (url != null && url.startsWith(P24Keys.URL_RETURN.toString())) {
            // Success is true only when the status query parameter equals success; a missing
            // parameter gives null and counts as failure.
            activity.finishWithResult(new TransferResult("success".equals(Uri.parse(url).getQueryParameter("status"))));
        }
    }
}
