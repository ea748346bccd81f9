/*
 * Acts as the process-wide Application: onCreate stores this instance in a static field and
 * installs Conscrypt as the top security provider, and the static helpers then reach the app
 * context through that field. Most helpers read or write private SharedPreferences files, chiefly
 * the ones named by SESSION and SETTINGS, giving callers typed access to stored session, server
 * and consent values. The rest hide the soft keyboard, tag HashMap results with Result and Text
 * keys, resolve storage directories and compare a server version string with the installed one.
 * Helpers that dereference instance without a check need onCreate to have run first.
 */
package pl.mimedex.ibokmobile.core;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.security.Security;
import java.util.Collections;
import java.util.HashMap;

import org.conscrypt.Conscrypt;

import pl.mimedex.ibokmobile.R;

/**
 *
 * Class/application which holds most common constants and global settings
 *
 */
public class App extends Application {

    /**
     * Status-code values; the numbers match HTTP 200 and 404.
     */
    public static final int CODE_OK = 200;
    public static final int CODE_NOT_FOUND = 404;
    public static final String MOBILE = "MOBILE";
    public static final String SERVER_URL = "url_server";
    /**
     * DATA, SETTINGS, SESSION and THEME look like SharedPreferences file names; of these, the code
     * here opens only SESSION and SETTINGS.
     */
    public static final String DATA = "pl.mimedex.ebokmobile.app.DATA";
    public static final String SETTINGS = "pl.mimedex.ebokmobile.app.SETTINGS";
    public static final String USERNAME = "user";
    public static final String PASSWORD = "pass";
    public static final String MAP_URL = "map_url";
    public static final String LOGO_IBOK_FILENAME = "logo_ibok.png";
    public static final String APP_REGULATIONS_SERVER = "https://ibok.example/actservices/";
    public static final String CLIENT_REGULATIONS = "client_regulations";
    public static final String APP_REGULATIONS = "app_regulations";
    public static final int MAIN_HEADER = 0;
    public static final String SESSION = "pl.mimedex.ebokmobile.app.SESSION";
    public static final String AUTO_LOGIN_MODE = "auto_login";
    public static final String REMEMBERED_SESSION = "remembered_session";
    /**
     * Prefix that getSid puts in front of the stored sid, giving "name=value" text.
     */
    public static final String PHPSESSID = "PHPSESSID=";
    public static final String THEME = "pl.mimedex.ebokmobile.app.THEME";
    public static final String KEY_EMPTY = "";
    /**
     * Default getSid appends when no sid is stored, so the result is then "PHPSESSID=error" rather
     * than an empty value.
     */
    public static final String KEY_ERROR = "error";
    public static final String KEY_OK = "ok";
    /**
     * 10 * 1000 = 10000.
     */
    public static final int MAX_TIME_OUT = 10 * 1000;
    public static final String FIRST_CONFIG_END = "first_config_end";
    public static final String RESPONSE_BODY = "RESPONSE_BODY";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    /**
     * Not final, so any code can change this limit at runtime.
     */
    public static int MAX_FILE_SIZE = 1880000;
    /**
     * Set only in onCreate and read by every helper that needs a Context.
     */
    private static App instance;
    /**
     * In-memory copy of the server URL, updated only by saveUrlServer; it starts empty and is not
     * loaded back from preferences here.
     */
    public static String USER_SERVER_URL = "";

    @Override
    public void onCreate() {
        super.onCreate();

        // Stored before anything else so that static helpers can be used from here on.
        instance = this;

        // puts Conscrypt first so that an up-to-date TLS implementation
        // is used with every android version
        Security.insertProviderAt(Conscrypt.newProvider(), 1);
    }

    /**
     * Hides the keyboard only when the activity has a focused view, since that view's window token
     * is needed; with nothing focused it does nothing.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;

        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Uses the Application's context for the service, so it throws if called before onCreate has
     * set instance.
     */
    public static void hideKeyboard(View view) {
        if (view == null) return;

        InputMethodManager imm = (InputMethodManager) App.getInstance().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Writes one value to the named file, choosing the put method by runtime type. When setList is
     * true, a String is stored as a one-element string set; a value of any other unmatched type,
     * null included, is stored as a one-element set holding String.valueOf, which gives "null" for
     * null. If setList is false and the type is unmatched, nothing is put. A null setList throws
     * when the value is a String or an unmatched type, because it is unboxed.
     */
    public static void saveToSharedPreferences(String key, Object object, Boolean setList, String sharedPreferences) {
        if (instance == null)
            return;

        SharedPreferences.Editor editor = instance.getSharedPreferences(sharedPreferences, MODE_PRIVATE).edit();

        if (object instanceof String) {
            if (!setList)
                editor.putString(key, (String) object);
            else
                editor.putStringSet(key, Collections.singleton(String.valueOf(object)));
        } else if (object instanceof Integer)
            editor.putInt(key, (int) object);
        else if (object instanceof Boolean)
            editor.putBoolean(key, (Boolean) object);
        else if (object instanceof Float)
            editor.putFloat(key, (Float) object);
        else if (object instanceof Long)
            editor.putLong(key, (Long) object);
        else if (setList)
            editor.putStringSet(key, Collections.singleton(String.valueOf(object)));

        // apply writes asynchronously, so a read right after sees the new value in memory even
        // though disk persistence may still be pending.
        editor.apply();
    }

    /**
     * No null check here, unlike saveToSharedPreferences; instance must already be set.
     */
    public static SharedPreferences getDataFromSharedPreferences(String sharedPreferences) {
        return instance.getSharedPreferences(sharedPreferences, MODE_PRIVATE);
    }

    /**
     * Stores the sid only for the SESSION file and a non-null sid; any other file name is ignored,
     * and a null file name throws.
     */
    public static void saveSid(String sharedPreferences, String sid) {
        if(sharedPreferences.equals(App.SESSION) && sid != null)
            App.saveToSharedPreferences("sid", sid, false, App.SESSION);
    }

    /**
     * For a stored sid "abc" this returns "PHPSESSID=abc".
     */
    public static String getSid(String sharedPreferences) {
        return PHPSESSID + App.getDataFromSharedPreferences(sharedPreferences).getString("sid", KEY_ERROR);
    }

    public static void saveUrlServer(String url) {
        if (instance == null)
            return;

        // Saves to preferences and then to USER_SERVER_URL, so both copies hold the same value
        // afterwards.
        SharedPreferences.Editor editor = instance.getSharedPreferences(SESSION, MODE_PRIVATE).edit();
        editor.putString(SERVER_URL, url);
        editor.apply();
        USER_SERVER_URL = url;
    }

    public static boolean isSessionRemember() {
        return instance.getSharedPreferences(SESSION, MODE_PRIVATE).getBoolean(AUTO_LOGIN_MODE, false);
    }

    public static boolean isPaymentActive() {
        SharedPreferences share = instance.getSharedPreferences(SESSION, MODE_PRIVATE);
        return share.getBoolean(instance.getString(R.string.payment_key), false);
    }

    /**
     * contains tells an absent key apart from one saved as an empty string, which getMapServerUrl
     * would return the same way.
     */
    public static boolean isMapUrlSaved() {
        return instance.getSharedPreferences(SESSION, MODE_PRIVATE).contains(MAP_URL);
    }

    public static String getMapServerUrl() {
        return App.getDataFromSharedPreferences(SESSION).getString(MAP_URL, KEY_EMPTY);
    }

    public static String getCompanyName() {
        return App.getDataFromSharedPreferences(SESSION).getString(getInstance().getString(R.string.company_client_key), KEY_EMPTY);
    }

    public static Boolean isUserGetClientRegulations() {
        return App.getDataFromSharedPreferences(SESSION).getBoolean(getInstance().getString(R.string.regulations_client_click), false);
    }

    public static Boolean isUserGetAppRegulations() {
        return App.getDataFromSharedPreferences(SESSION).getBoolean(getInstance().getString(R.string.regulations_application_click), false);
    }

    public static String getRegulationMobileUrl() {
        return App.getDataFromSharedPreferences(SESSION).getString(getInstance().getString(R.string.regulation_mobile), KEY_EMPTY);
    }

    public static String getRegulationRodoUrl() {
        return App.getDataFromSharedPreferences(SESSION).getString(getInstance().getString(R.string.regulation_rodo), KEY_EMPTY);
    }

    public static boolean isServerUrlSaved() {
        return instance.getSharedPreferences(SESSION, MODE_PRIVATE).contains(SERVER_URL);
    }

    public static String getServerUrl() {
        return App.getDataFromSharedPreferences(SESSION).getString(SERVER_URL, KEY_EMPTY);
    }

    public static String getIconsDirUrl() {
        return App.getServerUrl() + "resources/modules/icons/";
    }

    /**
     * Setup and consent flags live in SETTINGS, apart from the SESSION values above, and default
     * to false.
     */
    public static boolean isFirstConfigEnd() {
        return instance.getSharedPreferences(SETTINGS, MODE_PRIVATE).getBoolean(FIRST_CONFIG_END, false);
    }

    public static boolean isApprovedClientRegulations() {
        return instance.getSharedPreferences(SETTINGS, MODE_PRIVATE).getBoolean(CLIENT_REGULATIONS, false);
    }

    public static boolean isApprovedRegulations() {
        return instance.getSharedPreferences(SETTINGS, MODE_PRIVATE).getBoolean(APP_REGULATIONS, false);
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * Changes the given map in place and returns that same map.
     */
    public static HashMap setResult(HashMap response, boolean result, String text) {
        response.put("Result", result);
        response.put("Text", text);
        return response;
    }

    /**
     * A missing key gives false; a present value is cast to boolean, so a null or non-Boolean
     * value there throws.
     */
    public static boolean getResult(HashMap response) {
        if (response.containsKey("Result"))
            return (boolean) response.get("Result");
        else
            return false;
    }

    public static File downloadPath() {
        return getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    public static File publicDownloadPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    public static File privatePath() {
        return getInstance().getApplicationContext().getFilesDir();
    }

    /**
     * Compares a version string from the server with R.string.app_version. Any listed punctuation
     * makes it false at once. Dots and letters split the parts, so "2.1b3" becomes 2, 1, 3. It is
     * true when the installed major is higher than the latest one, or when every latest part
     * equals the installed one. Otherwise the first part that differs decides. For example,
     * latest "1.2" with installed "1.3" gives true, and latest "2.0" with installed "1.3.0" gives
     * false.
     */
    public static boolean checkLatestVersion(String latestVersion) {
        // Input with any of these punctuation characters anywhere is rejected before parsing.
        String regex = "(.*)[!@#$%^&*`\\[\\](),?\"{}|<>](.*)";
        if (latestVersion.matches(regex)) {
            return false;
        }

        String currentVersion = getInstance().getString(R.string.app_version);

        // Dots and letters both split parts, and separators next to each other give an empty part;
        // Integer.parseInt below throws NumberFormatException on an empty or non-numeric part, and
        // that is not caught here.
        String[] latestVersions = latestVersion.split("[.]|[A-z]");
        String[] actualVersions = currentVersion.split("[.]|[A-z]");

        if (latestVersions.length == 0 || currentVersion.length() == 0)
            return false;

        // A lower latest major wins at once: latest "1.9" with installed "2.0" gives true.
        if (Integer.parseInt(latestVersions[0]) < Integer.parseInt(actualVersions[0]))
            return true;

        // Texts must match exactly here, so latest "1.02" with installed "1.2" fails this step and
        // falls through to the numeric loop.
        if (checkVersionsCompatibility(latestVersions, actualVersions))
            return true;

        // Numeric part-by-part walk: latest "1.2.3" with installed "1.2" returns false at index 2,
        // since the installed version lacks that part.
        for (int i = 0; i < latestVersions.length; i++) {
            if (actualVersions.length < i + 1)
                return false;

            if (Integer.parseInt(actualVersions[i]) > Integer.parseInt(latestVersions[i]))
                return true;
            if (Integer.parseInt(actualVersions[i]) < Integer.parseInt(latestVersions[i]))
                return false;
        }

        // Reached only when each latest part equals the installed one in number but not in text,
        // as with "1.02" and "1.2".
        return false;
    }

    /**
     * True when each part of the latest version equals the installed part at the same index; a
     * latest part the installed version lacks makes it false.
     */
    private static boolean checkVersionsCompatibility(String[] latestVersions, String[] actualVersions) {
        for (int i = 0; i < latestVersions.length; i++) {
            // Compares text, not numbers, so "01" and "1" count as different.
            if (i >= actualVersions.length || !latestVersions[i].equals(actualVersions[i]))
                return false;
        }

        return true;
    }
}
