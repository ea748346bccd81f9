/*
 * Maps one readout entry nested in PointModel through Gson: id, type, date, value and consumption,
 * all kept as raw JSON strings with no parsing. There are no setters, so only deserialization
 * fills them, and a missing key leaves its getter returning null.
 */
package pl.mimedex.ibokmobile.model.readout;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("FieldCanBeLocal")
public class ReadoutModel {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("readoutdate")
    @Expose
    private String readoutdate;
    @SerializedName("readoutvalue")
    @Expose
    private String readoutvalue;
    @SerializedName("consumption")
    @Expose
    private String consumption;

    public String getId() {
        return id;
    }

    public String getReadoutdate() {
        return readoutdate;
    }

    public String getReadoutvalue() {
        return readoutvalue;
    }

    public String getConsumption() {
        return consumption;
    }

    public String getType() {
        return type;
    }
}
