/*
 * Holds an error's type and text as Gson reads them from the errortype and errortext keys; the
 * getters return both values still encoded.
 */
package pl.mimedex.ibokmobile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Both values are Base64 text.
 */
public class ErrorsFromServerModel {

    @SerializedName("errortype")
    @Expose
    private String errorType;

    @SerializedName("errortext")
    @Expose
    private String errorText;

    public String getErrorType() {
        return errorType;
    }

    public String getErrorText() {
        return errorText;
    }
}
