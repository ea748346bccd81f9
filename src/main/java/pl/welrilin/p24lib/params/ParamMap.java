/*
 * Insertion-ordered string map; putOptional skips null and empty values, so such a key keeps any
 * earlier value.
 */
package pl.welrilin.p24lib.params;

import java.util.LinkedHashMap;

public class ParamMap extends LinkedHashMap<String, String> {

    /**
     * Pomija puste wartości.
     */
    public void putOptional(String key, String value) {
        if (value != null && !value.isEmpty()) {
            put(key, value);
        }
    }
}
