/*
 * Splits the text on "\n" and each line on its first "=", trimming both sides; a later duplicate
 * key overwrites an earlier one.
 */
package pl.welrilin.p24lib.config;

/**
 * Czyta linie "klucz=wartość"; pozostałe linie pomija.
 */
public class ConfigParser {

    public static DefaultConfigSource parse(String text) {
        DefaultConfigSource config = new DefaultConfigSource();
        for (String line : text.split("\n")) {
            int i = line.indexOf('=');
            // A line such as " a = b=c " gives key "a" and value "b=c"; a line starting with "="
            // has i of 0 and is skipped.
            if (i > 0) {
                config.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
            }
        }
        return config;
    }
}
