/*
 * Interface with a single method that takes a password string.
 */
package pl.welrilin.p24lib.bank;

public interface WebViewController {
    void setSmsPassword(String password);
}
