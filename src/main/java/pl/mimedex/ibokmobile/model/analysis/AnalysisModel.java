/*
 * Holds one record read by Gson: three integer ids, an address, a counter serial number, a year
 * and a list of services, each with a code and a name.
 */
package pl.mimedex.ibokmobile.model.analysis;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AnalysisModel {

    /**
     * Integer fields left out of the JSON stay 0, so a zero id or year can mean the key was
     * absent.
     */
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("nrob")
    @Expose
    private int nrob;
    @SerializedName("nrp")
    @Expose
    private int nrp;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("counterserialno")
    @Expose
    private String counterserialno;
    @SerializedName("year")
    @Expose
    private int year;
    /**
     * Null rather than an empty list when the services key is missing.
     */
    @SerializedName("services")
    @Expose
    private List<Service> services;

    public int getId() {
        return id;
    }

    public int getNrob() {
        return nrob;
    }

    public int getNrp() {
        return nrp;
    }

    public String getAddress() {
        return address;
    }

    public String getCounterserialno() {
        return counterserialno;
    }

    public int getYear() {
        return year;
    }

    public List<Service> getServices() {
        return services;
    }

    /**
     * Static, so Gson builds each entry without needing an enclosing AnalysisModel.
     */
    public static class Service {

        @SerializedName("code")
        @Expose
        private String code;
        @SerializedName("name")
        @Expose
        private String name;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }
}
