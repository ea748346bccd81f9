/*
 * Holds one balance read by Gson as a double; a missing key leaves 0.0.
 */
package pl.mimedex.ibokmobile.model.invoice;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BalanceModel {

    @SerializedName("balance")
    @Expose
    private double balance;

    public double getBalance() {
        return balance;
    }
}
