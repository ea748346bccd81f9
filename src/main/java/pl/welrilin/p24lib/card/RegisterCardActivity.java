/*
 * Hosts the card registration web page: a start intent carries the page URL and card data,
 * onCreate starts loading that URL through the base activity, and once the page reports it has
 * loaded, the card fields are filled in by injected script. Back presses go first to the base
 * activity's own back navigation.
 */
package pl.welrilin.p24lib.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import pl.welrilin.p24lib.base.P24BaseActivity;
import pl.welrilin.p24lib.web.PageLoadListener;
import pl.welrilin.p24lib.texts.Strings;
import pl.welrilin.p24lib.util.P24Keys;

public class RegisterCardActivity extends P24BaseActivity implements PageLoadListener {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_CARD_DATA = "card_data";

    /**
     * Both values travel as intent extras; the card data is read back with getSerializable, so it
     * must be Serializable, and a null value only means the form is not prefilled.
     */
    public static Intent getStartIntent(Context context, RegisterCardParams params) {
        Intent intent = new Intent(context, RegisterCardActivity.class);
        intent.putExtra(EXTRA_URL, params.getUrl());
        intent.putExtra(EXTRA_CARD_DATA, params.getCardData());
        return intent;
    }

    private String getUrl() {
        return getIntent().getExtras().getString(EXTRA_URL);
    }

    private CardData getCardData() {
        return (CardData) getIntent().getExtras().getSerializable(EXTRA_CARD_DATA);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs only when the base activity reports it cannot go back.
        if (canGoBack()) {
            goBack();
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getSupportActionBar().setTitle(Strings.registerCardTitle);
        start(getUrl(), new RegisterCardWebClient(this), this);
    }

    @Override
    protected String getCancelTransactionDialogTitle() {
        return Strings.registerCardCancelTitle;
    }

    @Override
    public void onPageLoaded(WebView view) {
        CardData cardData = getCardData();
        // The form is prefilled only on the exact starting URL, so a redirect or any later page,
        // even one that differs only by a trailing slash, is left untouched.
        if (getUrl().equals(view.getUrl()) && cardData != null) {
            // Prefill the card form on the registration page with the supplied card data
            String js = String.format("document.getElementsByName(\"cardNumber\")[0].value = \"%s\";",
                    cardData.getNumber());
            // The month is used as a select index, not an option value, so month 3 selects the
            // option at index 3; month and year must be integer types, or the %d format throws.
            js += String.format("document.getElementById(\"cardMM\").options.selectedIndex = %d;",
                    cardData.getExpiryMonth());
            js += String.format("document.getElementById(\"cardYY\").value = %d;",
                    cardData.getExpiryYear());
            js += String.format("document.getElementsByName(\"cardCVV\")[0].value = \"%s\";",
                    cardData.getCvv());
            view.loadUrl(String.format(P24Keys.INSERT_JS_CONTENT_FORMAT_JS_2.toString(), js));
        }
    }

}
