/*
 * Formats the bank-package download URL: a base address plus query parameters for the saved
 * package version, the config id, the Android release, the SDK version and whether certificate
 * pinning is on. BankConfigStore calls create and reads the result through toString.
 */
package pl.welrilin.p24lib.bank;

import android.os.Build;
import android.text.TextUtils;

import pl.welrilin.p24lib.settings.ExtraFeaturesConfig;
import pl.welrilin.p24lib.settings.SdkConfig;
import pl.welrilin.p24lib.util.P24Keys;
import pl.welrilin.p24lib.util.P24SdkVersion;

/**
 * Buduje URL pakietu konfiguracji banków
 */

public class ConfigUrlBuilder {
    private String url;

    private ConfigUrlBuilder(String url) {
        this.url = url;
    }

    private static String getRemoteConfigUrl() {
        String url = ExtraFeaturesConfig.getRemoteConfigUrl();
        // Uses the remote config URL from ExtraFeaturesConfig when it is set, and the built-in
        // package address otherwise.
        return TextUtils.isEmpty(url) ? P24Keys.BANK_PACKAGE_URL.toString() : url;
    }

    public static ConfigUrlBuilder create(ConfigId configId, String bankConfigVersion) {
        // String.format inserts the values as they stand. The id prints through its toString and
        // the pinning flag as true or false, for example
        // ...&config_id=42&...&is_ssl_pinning_enabled=false.
        return new ConfigUrlBuilder(
                String.format(
                        "%s?lib_config_ver=%s&config_id=%s&os_type=android&os_version=%s&sdk_version=%s&is_ssl_pinning_enabled=%s",
                        getRemoteConfigUrl(),
                        bankConfigVersion,
                        configId,
                        Build.VERSION.RELEASE,
                        P24SdkVersion.value(),
                        SdkConfig.isCertificatePinningEnabled()
                )
        );
    }


    @Override
    public String toString() {
        return this.url;
    }
}
