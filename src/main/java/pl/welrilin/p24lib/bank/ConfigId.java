/*
 * Serializable wrapper around a configuration id string, built from an int or a String. Equality
 * is value-based, and toString returns the raw value so the id can be formatted straight into
 * URLs.
 */
package pl.welrilin.p24lib.bank;

import java.io.Serializable;

public class ConfigId implements Serializable {
    private String value;

    private ConfigId(String value) {
        this.value = value;
    }

    public static ConfigId of(int id) {
        // of(42) stores "42", so it equals of("42").
        return new ConfigId(String.valueOf(id));
    }

    public static ConfigId of(String id) {
        return new ConfigId(id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConfigId configId = (ConfigId) o;

        // Two ids with null values are equal. hashCode returns 0 for null to match.
        return value != null ? value.equals(configId.value) : configId.value == null;

    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }

    @Override
    public String toString() {
        return value;
    }
}
