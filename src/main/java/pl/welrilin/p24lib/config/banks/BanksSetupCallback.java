/*
 * Callback interface with a single completion method for bank setup.
 */
package pl.welrilin.p24lib.config.banks;

public interface BanksSetupCallback {
    void onBanksSetupCompleted();
}
