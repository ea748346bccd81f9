/*
 * Keeps a few settings in one private SharedPreferences file named by P24Keys: the SMS action,
 * whether to ask for SMS permission, the credentials action and mobile styles. Each setter writes
 * one key through commit, and each getter returns a fixed default when that key has never been
 * written.
 */
package pl.welrilin.p24lib.support;

import android.content.Context;
import android.content.SharedPreferences;

import pl.welrilin.p24lib.util.P24Keys;

public class NetworkUtils {

    private static final String preferencesName = P24Keys.P24_LIB_PREFERENCES.toString();
    private static final String smsActionKey = P24Keys.SMS_ACTION_KEY.toString();
    private static final String smsAskPermissionKey = P24Keys.SMS_ACTION_ASK_FOR_PERMISSION_KEY.toString();
    private static final String credentialsActionKey = P24Keys.CREDENTIALS_ACTION_KEY.toString();
    private static final String mobileStylesKey = P24Keys.MOBILE_STYLES_KEY.toString();

    public static int getSmsAction(Context context) {
        // The defaults are SMS action 1, ask-for-permission true, credentials action 0 and mobile
        // styles 0.
        return getPreferences(context).getInt(smsActionKey, 1);
    }

    public static void setSmsAction(Context context, int action) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(smsActionKey, action);
        // commit writes synchronously before it returns, and its success flag is not checked.
        editor.commit();
    }

    public static void setSmsAskForPermission(Context context, boolean askForPermission) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean(smsAskPermissionKey, askForPermission);
        editor.commit();
    }

    public static void setCredentialsAction(Context context, int action) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(credentialsActionKey, action);
        editor.commit();
    }

    public static boolean getSmsAskForPermission(Context context) {
        return getPreferences(context).getBoolean(smsAskPermissionKey, true);
    }

    public static int getCredentialsAction(Context context) {
        return getPreferences(context).getInt(credentialsActionKey, 0);
    }

    public static void setMobileStyles(Context context, int styles) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(mobileStylesKey, styles);
        editor.commit();
    }

    public static int getMobileStyles(Context context) {
        return getPreferences(context).getInt(mobileStylesKey, 0);
    }

    private static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app, and every accessor uses the same name, so all
        // the values share one file.
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

}
