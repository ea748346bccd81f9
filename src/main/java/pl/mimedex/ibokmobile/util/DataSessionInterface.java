/*
 * Callbacks from DataHandlerSession to the screen: countdown text, alert, refresh request, plus
 * nested logout and sign-in-locker actions.
 */
package pl.mimedex.ibokmobile.util;

public interface DataSessionInterface {
    void onSessionTimeChange(String time);
    void onAlertSession(boolean state);
    void onRefreshSession(boolean onlyGetToken);
    public static interface initSessionAction{
        void onLogoutAction(boolean fullLogout);
        void onSignInLocker(String message);
    }
}
