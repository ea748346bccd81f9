/*
 * Static holder that exposes a remote config URL and a feature ConfigId through getters; both
 * fields start as null.
 */
package pl.welrilin.p24lib.settings;

import pl.welrilin.p24lib.bank.ConfigId;

public class ExtraFeaturesConfig {

    private static String remoteConfigUrl;
    private static ConfigId featureConfigId;

    public static String getRemoteConfigUrl() {
        return remoteConfigUrl;
    }

    public static ConfigId getFeatureConfigId() {
        return featureConfigId;
    }
}
