/*
 * Request helpers: collecting an Iterator into a new ArrayList, building a form-urlencoded body
 * from a map, and signing a transaction by hashing five fields joined with | through
 * Crypto.hashString.
 */
package pl.welrilin.p24lib.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pl.welrilin.p24lib.support.Crypto;

public class P24Utils {

    public static List<String> toList(Iterator<String> iterator) {
        List<String> list = new ArrayList<>();
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }
        return list;
    }

    /**
     * Pola formularza zakodowane jako application/x-www-form-urlencoded.
     */
    public static String toQueryString(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // & goes before every pair except the first, so there is no leading or trailing
            // separator; an empty map gives an empty string.
            if (query.length() > 0) {
                query.append('&');
            }
            // Pairs follow the map's iteration order, and URLEncoder turns spaces into +: {a=1 b,
            // c=&} gives a=1+b&c=%26. A null key or value makes encode throw NullPointerException.
            query.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return query.toString();
    }

    public static String sign(String sessionId, String merchantId, String amount, String currency, String crc) {
        // Field order is fixed: session s1, merchant 10, amount 500, currency PLN and crc k hash
        // the text s1|10|500|PLN|k.
        return Crypto.hashString(sessionId + "|" + merchantId + "|" + amount + "|" + currency + "|" + crc);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every JVM supports UTF-8, so this branch does not run in practice.
            throw new IllegalStateException(e);
        }
    }
}
