package pl.welrilin.p24lib.card;

import pl.welrilin.p24lib.base.P24BaseActivity;
import pl.welrilin.p24lib.web.BaseWebViewClient;

class RegisterCardWebClient extends BaseWebViewClient {

    RegisterCardWebClient(P24BaseActivity activity) {
        super(activity, activity.getWebView());
    }
}
