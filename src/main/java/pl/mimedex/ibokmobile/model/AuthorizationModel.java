/*
 * Holds the status, session id and session-limit flag that Gson reads from the JSON keys named in
 * the annotations.
 */
package pl.mimedex.ibokmobile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AuthorizationModel {

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("sid")
    @Expose
    private String sid;

    /**
     * A missing key leaves the default false.
     */
    @SerializedName("sessionlimit")
    @Expose
    private boolean sessionLimit;

    public String getStatus() {
        return status;
    }

    public String getSid() {
        return sid;
    }

    public boolean isSessionLimit() {
        return sessionLimit;
    }
}
