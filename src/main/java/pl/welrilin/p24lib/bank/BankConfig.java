/*
 * Holds one bank's settings, read from a string map keyed by P24Keys bank parameter names. These
 * are the identifier, param1, two URL prefixes, a password regex, an SMS formula, a password group
 * number and two boolean flags. The store builds it with an id and fills it through loadParams. It
 * keeps the config only when isIncomplete returns false.
 */
package pl.welrilin.p24lib.bank;

import java.util.Map;

import pl.welrilin.p24lib.util.P24Keys;

/**
 * Konfiguracja dla pojedyńczego banku
 */

public class BankConfig {
    private String bankId;
    private String param1;
    private String urlPrefix;
    private String altUrlPrefix;
    private String passwordRegex;
    private String smsFormula;
    /**
     * Default group, kept when the map has no parseable number.
     */
    private int passwordGroup = 1;
    private boolean flag7;
    private boolean joinScripts;


    public BankConfig(String bankId) {
        this.bankId = bankId;
    }

    public String getPasswordRegex(){
        return passwordRegex;
    }

    public void loadParams(Map<String, String> params) {
        param1 = params.get(P24Keys.BANK_PARAM_1.toString());
        urlPrefix = params.get(P24Keys.BANK_PARAM_2.toString());
        altUrlPrefix = params.get(P24Keys.BANK_PARAM_3.toString());
        passwordRegex = params.get(P24Keys.BANK_PARAM_4.toString());
        smsFormula = params.get(P24Keys.BANK_PARAM_5.toString());
        // Boolean.parseBoolean yields false for a missing (null) value or any text other than
        // "true", so absent flags default to off.
        flag7 = Boolean.parseBoolean(params.get(P24Keys.BANK_PARAM_7.toString()));
        joinScripts = Boolean.parseBoolean(params.get(P24Keys.BANK_PARAM_8.toString()));
        // A missing or non-numeric value makes parseInt throw. The exception is swallowed, so
        // passwordGroup keeps its previous value (1 unless it was set earlier).
        try {
            passwordGroup = Integer.parseInt(params.get(P24Keys.BANK_PARAM_6.toString()));
        } catch (Exception ignored) {
        }
    }

    public String getSmsFormula(){
        return smsFormula;
    }

    public int getPasswordGroup(){
        return passwordGroup;
    }

    public String getBankId() {
        return bankId;
    }

    public String getParam1() {
        return param1;
    }

    public String getUrlPrefix() {
        return urlPrefix;
    }

    public String getAltUrlPrefix() {
        return altUrlPrefix;
    }

    public boolean isFlag7() {
        return flag7;
    }

    public boolean isJoinScripts() {
        return joinScripts;
    }

    /**
     * A complete config needs a non-empty id, a non-empty param1 and at least one non-empty URL
     * prefix. For example, an empty urlPrefix with altUrlPrefix set still counts as complete.
     */
    public boolean isIncomplete() {
        if (bankId == null || bankId.equals(""))
            return true;
        else if (param1 == null || param1.equals(""))
            return true;
        else return (urlPrefix == null || urlPrefix.equals("")) && (altUrlPrefix == null || altUrlPrefix.equals(""));
    }

}
