package pl.welrilin.p24lib.webform;

/**
 * Zapisane dane logowania do banku: login (value) i hasło.
 */
public class ConfigId {

    String value;
    String password;

    ConfigId(String value, String password) {
        this.value = value;
        this.password = password;
    }

    String serialize() {
        return value.length() + ":" + value + password;
    }

    static ConfigId of(String data) {
        int i = data.indexOf(':');
        int end = i + 1 + Integer.parseInt(data.substring(0, i));
        return new ConfigId(data.substring(i + 1, end), data.substring(end));
    }
}
