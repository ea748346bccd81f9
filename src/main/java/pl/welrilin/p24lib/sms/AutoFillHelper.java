/*
 * Pulls a one-time password out of incoming SMS text with a bank-configured regular expression
 * and, when the stored SMS action setting is 1, hands it to the web view controller and shows a
 * toast. The constructor reads the regex, the capture group and the SMS formula from the bank
 * config and compiles the pattern once. onSmsText is the entry point a receiver calls for each
 * message; it goes through extractPassword and then fillIfAllowed.
 */
package pl.welrilin.p24lib.sms;

import android.content.Context;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.welrilin.p24lib.bank.BankConfig;
import pl.welrilin.p24lib.bank.BankWebHandler;
import pl.welrilin.p24lib.bank.WebViewController;
import pl.welrilin.p24lib.support.Logger;
import pl.welrilin.p24lib.support.NetworkUtils;
import pl.welrilin.p24lib.texts.Strings;

public class AutoFillHelper implements AutoFillListener {

    protected static final String LOG_TAG = "a";
    protected Context context;
    protected String regex;
    protected int groupIndex;
    protected String rawText;
    protected Pattern pattern;
    protected String[] splitPatterns;
    protected WebViewController listener;

    public AutoFillHelper(Context context, BankWebHandler listener, BankConfig config) {
        this.context = context;
        this.listener = listener;
        regex = config.getPasswordRegex();
        groupIndex = config.getPasswordGroup();
        String textSmsFormula = config.getSmsFormula();
        // The formula is split on a literal pipe, which the regex must escape. For example "A|B"
        // gives two parts and goes to splitPatterns, while "A" stays whole in rawText, so exactly
        // one of the two fields is set.
        String [] patterns = textSmsFormula.split("\\|");
        if(patterns.length>1){
            splitPatterns = patterns;
        }else {
            rawText = textSmsFormula;
        }

        // The pattern is compiled once here, and extractPassword relies on it being set.
        compilePattern();
    }

    private void compilePattern() {
        pattern = Pattern.compile(regex);
    }



    private void fillIfAllowed(String password) {
        if (password == null) return;
        // 1 - hasło z SMS wklejane bez pytania
        if (NetworkUtils.getSmsAction(context) == 1) {
            deliverPassword(password);
        }
    }

    private void deliverPassword(String password) {
        listener.setSmsPassword(password);
        Toast.makeText(context, Strings.PASSWORD_FROM_SMS_PASTED, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onSmsText(String body) {
        String password = extractPassword(body);
        // An empty capture counts as no match, so false is returned and the caller can offer the
        // next message.
        if (password != null && !password.equals("")) {
            fillIfAllowed(password);
            return true;
        }
        return false;
    }

    public String extractPassword(String body) {

        Matcher matcher = pattern.matcher(body);
        // find takes the first match anywhere in the body. group throws if groupIndex exceeds the
        // pattern's group count, and returns null if that group took no part in the match.
        if (matcher.find()) {
            String password = matcher.group(groupIndex);
            Logger.logInfo(LOG_TAG, "Znaleziono hasło");
            return password;
        } else {
            Logger.logInfo(LOG_TAG, "Nie znaleziono hasła");
        }

        return null;
    }

}
