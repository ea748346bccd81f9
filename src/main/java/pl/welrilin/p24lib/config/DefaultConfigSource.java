/*
 * String-to-string HashMap whose getDefault parses three keys, each set to "true".
 */
package pl.welrilin.p24lib.config;

import java.util.HashMap;

public class DefaultConfigSource extends HashMap<String, String> {

    public static DefaultConfigSource getDefault() {
        return ConfigParser.parse("credentials_saving=true\ncss_injection=true\npaste_sms=true");
    }
}
