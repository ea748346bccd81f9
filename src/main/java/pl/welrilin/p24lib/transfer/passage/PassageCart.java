/*
 * Serializable list of PassageItem whose total adds price times quantity per item; getItems
 * returns the live list, so callers add items to it directly.
 */
package pl.welrilin.p24lib.transfer.passage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PassageCart implements Serializable {

    private final List<PassageItem> items = new ArrayList<>();

    public List<PassageItem> getItems() {
        return items;
    }

    public int getSummaryPrice() {
        int sum = 0;
        for (PassageItem item : items) {
            // int arithmetic: items (250, 3) and (100, 2) give 950, an empty list gives 0, and
            // very large products wrap around silently.
            sum += item.getPrice() * item.getQuantity();
        }
        return sum;
    }
}
