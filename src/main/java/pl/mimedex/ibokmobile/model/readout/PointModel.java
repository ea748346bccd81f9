/*
 * Maps a measuring point from JSON through Gson: a string id, serial number, address, two status
 * strings and a name, plus a nested list of ReadoutModel entries. There are no setters, so only
 * deserialization fills the fields.
 */
package pl.mimedex.ibokmobile.model.readout;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
public class PointModel {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("serialno")
    @Expose
    private String serialno;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("statuspl")
    @Expose
    private String statuspl;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Null, not empty, when "readouts" is missing, and getReadouts hands back that same list
     * object.
     */
    @SerializedName("readouts")
    @Expose
    private List<ReadoutModel> readouts = null;

    public String getId() {
        return id;
    }

    public String getSerialno() {
        return serialno;
    }

    public String getAddress() {
        return address;
    }

    public String getStatus() {
        return status;
    }

    public String getStatuspl() {
        return statuspl;
    }

    public String getName() {
        return name;
    }

    public List<ReadoutModel> getReadouts() {
        return readouts;
    }
}
