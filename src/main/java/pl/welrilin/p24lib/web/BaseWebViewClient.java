/*
 * Base WebViewClient: after each finished page it calls an optional PageLoadListener, passes every
 * SSL error with its handler to a WebViewHelper dialog, and asks CertificatePinner to check each
 * request URL before loading. A request that fails the check gets an empty text/plain response
 * instead of network data, while a null return lets the WebView load it normally.
 */
package pl.welrilin.p24lib.web;

import android.app.Activity;
import android.content.Context;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import pl.welrilin.p24lib.pinning.CertificatePinner;
import pl.welrilin.p24lib.support.WebViewHelper;

public class BaseWebViewClient extends WebViewClient {

    protected Activity activity;
    protected Context context;
    protected WebView webView;
    private PageLoadListener pageLoadListener;

    public BaseWebViewClient(Activity activity, WebView webView) {
        this.activity = activity;
        this.context = activity;
        this.webView = webView;
    }

    public void setPageLoadListener(PageLoadListener listener) {
        // Only one listener is kept: setting another replaces it, and null turns notification off.
        pageLoadListener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (pageLoadListener != null) {
            pageLoadListener.onPageLoaded(view);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The handler goes to the dialog code, which then decides whether the page proceeds or is
        // cancelled.
        WebViewHelper.showSslErrorDialog(activity, handler);
    }

    /**
     * Strona z przypiętego hosta bez przypiętego certyfikatu nie jest wczytywana.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // A null data stream gives the blocked request an empty body.
        return CertificatePinner.verifyUri(request.getUrl()) ? null : new WebResourceResponse("text/plain", "UTF-8", null);
    }
}
