/*
 * Exposes paymentFormsLoaded to page script and forwards it to a FormsLoadedListener, skipping the
 * call when the listener is null.
 */
package pl.welrilin.p24lib.webform;

import android.webkit.JavascriptInterface;

public class PageLoadedBridge {

    private FormsLoadedListener listener;

    public PageLoadedBridge(FormsLoadedListener listener){
        this.listener = listener;
    }

    @JavascriptInterface
    public void paymentFormsLoaded(){
        if(listener!=null){
            listener.onFormsLoaded();
        }
    }


    interface FormsLoadedListener{
        void onFormsLoaded();
    }

}
