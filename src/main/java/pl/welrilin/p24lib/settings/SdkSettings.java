/*
 * Answers feature checks from a static string map. The map starts as the parsed defaults, with all
 * three features on, and setConfig can replace it whole.
 */
package pl.welrilin.p24lib.settings;

import java.util.Map;

import pl.welrilin.p24lib.config.DefaultConfigSource;

/**
 * Funkcje włączone w konfiguracji (pliku funkcji z pakietu banków albo domyślnej).
 */
public class SdkSettings {

    private static Map<String, String> config = DefaultConfigSource.getDefault();

    public static void setConfig(Map<String, String> newConfig) {
        // Replaces rather than merges, so any key absent from newConfig reads as disabled; the map
        // must not be null.
        config = newConfig;
    }

    public static boolean isCredentialsSavingEnabled() {
        return isEnabled("credentials_saving");
    }

    public static boolean isCssInjectionEnabled() {
        return isEnabled("css_injection");
    }

    public static boolean isPasteSmsEnabled() {
        return isEnabled("paste_sms");
    }

    public static boolean isAnyFeatureEnabled() {
        return isCredentialsSavingEnabled() || isCssInjectionEnabled() || isPasteSmsEnabled();
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case; a missing key, null or
     * other text reads as false.
     */
    private static boolean isEnabled(String key) {
        return Boolean.parseBoolean(config.get(key));
    }
}
