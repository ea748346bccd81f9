/*
 * Callback through which the code-scanning screen returns the scanned text.
 */
package pl.mimedex.ibokmobile.app.welcomescreen;

public interface OnScanCodeFragmentListener {
    void onScanCodeDataPass(String data);
}
