/*
 * Holds a message's title, data, short form and text as strings read by Gson.
 */
package pl.mimedex.ibokmobile.model.message;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageModel {

    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("data")
    @Expose
    private String data;
    /**
     * The JSON key short is a Java keyword, so the field is named _short and the getter getShort.
     */
    @SerializedName("short")
    @Expose
    private String _short;
    @SerializedName("text")
    @Expose
    private String text;

    public String getTitle() {
        return title;
    }

    public String getData() {
        return data;
    }

    public String getShort() {
        return _short;
    }

    public String getText() {
        return text;
    }
}
