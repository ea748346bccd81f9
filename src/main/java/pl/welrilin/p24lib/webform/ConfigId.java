/*
 * Holds a login and password and turns them into one string, with a length prefix marking where
 * the login ends, so either part may contain a colon.
 */
package pl.welrilin.p24lib.webform;

/**
 * Zapisane dane logowania do banku: login i hasło.
 */
public class ConfigId {

    String login;
    String password;

    ConfigId(String login, String password) {
        this.login = login;
        this.password = password;
    }

    String serialize() {
        return login.length() + ":" + login + password;
    }

    static ConfigId of(String data) {
        int i = data.indexOf(':');
        // For 3:jana:b, i is 1 and end is 2 + 3 = 5, giving login jan and password a:b; a string
        // without a colon makes substring throw.
        int end = i + 1 + Integer.parseInt(data.substring(0, i));
        return new ConfigId(data.substring(i + 1, end), data.substring(end));
    }
}
