/*
 * Holds the user's e-mail, phone and consent as strings read by Gson.
 */
package pl.mimedex.ibokmobile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserInfoModel {

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("phone")
    @Expose
    private String phone;

    /**
     * Kept as text; SettingsFragment checks its box only for "1", so any other value, null
     * included, leaves the box unchecked.
     */
    @SerializedName("consent")
    @Expose
    private String consent;

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getConsent() {
        return consent;
    }
}
