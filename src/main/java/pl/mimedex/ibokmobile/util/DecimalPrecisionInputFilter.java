/*
 * Filters edits to a decimal text field, judging each edit by the text as it stood before the
 * edit. Returning "" drops the inserted characters, and returning null keeps the edit as typed.
 */
package pl.mimedex.ibokmobile.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecimalPrecisionInputFilter implements InputFilter {

    private Pattern mPattern;

    public DecimalPrecisionInputFilter(int digitsBeforeZero, int digitsAfterZero) {
        // Matches up to digitsBeforeZero digits, optionally followed by a dot and up to
        // digitsAfterZero digits, or an empty string, or a lone dot.
        mPattern = Pattern.compile("[0-9]{0," + (digitsBeforeZero) + "}+((\\.[0-9]{0," + (digitsAfterZero) + "})?)||(\\.)?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        Matcher matcher = mPattern.matcher(dest);
        // At 9 characters every insertion is dropped; a deletion still goes through, because
        // replacing the removed range with "" is the deletion itself.
        if (String.valueOf(dest).length() == 9) {
            return "";
        }

        if(String.valueOf(dest).contains(".")){
            String val[] = String.valueOf(dest).split("[.]");
            if(dstart >= dest.toString().length()) {
                // With the cursor at the end and three decimals already present, as in "12.345",
                // another character is dropped.
                if (val.length > 1 && val[1].length() == 3) {
                    return "";
                }
            }
        }

        if (!matcher.matches()) {
            return "";
        }
        return null;
    }
}
