/*
 * Builds a handler for every complete bank config and registers each handler's bridge as a
 * JavaScript interface on the WebView. Later it picks the handler whose URL prefix matches a
 * loaded page. Handlers are keyed by their primary URL prefix, so when two configs share a prefix
 * only the last one stays registered. BankConfigStore must be set up before create is called.
 */
package pl.welrilin.p24lib.bank;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.welrilin.p24lib.support.Logger;

public class BankWebRegistry {


    private static final String tag = "d";
    private final Map<String, BankWebInterface> handlers = new HashMap<>();

    private BankWebRegistry(WebView wv, Context context) {
        List<BankConfig> bankConfigList = BankConfigStore.getInstance().getAllConfigs();
        for (BankConfig bankConfig: bankConfigList){
            BankWebHandler bankWebHandler = new BankWebHandler(
                    context,
                    wv,
                    bankConfig
            );
            register(bankWebHandler);
            Logger.log(tag, "registered config: " + bankConfig.getBankId());
        }

        // Interfaces are added only after every handler is in the map.
        registerInterfaces(wv);
    }

    public static BankWebRegistry create(WebView wv, Context context) {
        return new BankWebRegistry(wv, context);
    }

    private void registerInterfaces(final WebView webView) {
        for (final BankWebInterface bh : handlers.values()) {
            webView.addJavascriptInterface(bh.getJsInterface(), bh.getInterfaceName());
        }
    }

    public BankWebInterface findHandler(String url) {
        // HashMap iteration order is unspecified. If a URL matches several prefixes, which handler
        // comes back is not fixed.
        for (final BankWebInterface bh : handlers.values()) {
            // The alternate prefix is checked only when it is non-empty, because every URL starts
            // with "".
            if (url.startsWith(bh.getUrlPrefix()) || (!TextUtils.isEmpty(bh.getAltUrlPrefix()) && url.startsWith(bh.getAltUrlPrefix()))) {
                Logger.log(tag, "Wczytano bank config: " + bh.getBankId());
                return bh;
            }
        }
        Logger.log(tag, "Nie wczytano bank configu");
        // null means no bank prefix matched the URL.
        return null;
    }

    public void register(BankWebInterface bweb) {
        handlers.put(bweb.getUrlPrefix(), bweb);
    }


}
