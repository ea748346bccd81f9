/*
 * Holds a payment's number, description, status and detail under the JSON keys nr, desc, status
 * and detail. There are no setters, so values come from the constructor or from Gson.
 */
package pl.mimedex.ibokmobile.model.invoice.payment_details;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class BmPaymentModel {

    @SerializedName("nr")
    @Expose
    private String nr;
    @SerializedName("desc")
    @Expose
    private String desc;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("detail")
    @Expose
    private String detail;

    // Stores the four arguments as given, with no null or format checks.
    public BmPaymentModel(String nr, String desc, String status, String detail) {
        this.nr = nr;
        this.desc = desc;
        this.status = status;
        this.detail = detail;
    }

    public String getNr() {
        return nr;
    }

    public String getDesc() {
        return desc;
    }

    public String getStatus() {
        return status;
    }

    public String getDetail() {
        return detail;
    }
}
