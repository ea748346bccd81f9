/*
 * Serializable cart line holding name, description, quantity, unit price, number, target amount
 * and target POS id, all exposed only through getters; PassageCart multiplies price by quantity
 * for its total.
 */
package pl.welrilin.p24lib.transfer.passage;

import java.io.Serializable;

public class PassageItem implements Serializable {

    /**
     * No constructor or setter in this class assigns the fields, so here they keep Java defaults:
     * null strings and zero ints.
     */
    private String name;
    private String description;
    private int quantity;
    private int price;
    private int number;
    private int targetAmount;
    private int targetPosId;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getPrice() {
        return price;
    }

    public int getNumber() {
        return number;
    }

    public int getTargetAmount() {
        return targetAmount;
    }

    public int getTargetPosId() {
        return targetPosId;
    }
}
