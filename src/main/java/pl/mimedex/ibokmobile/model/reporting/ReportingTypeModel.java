/*
 * Wraps the type array of a reply; each Type pairs an id and a name with an e-mail address, all as
 * strings.
 */
package pl.mimedex.ibokmobile.model.reporting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReportingTypeModel {

    @SerializedName("type")
    @Expose
    private List<Type> type;

    /**
     * Null rather than an empty list when the type key is absent.
     */
    public List<Type> getType() {
        return type;
    }

    /**
     * Static, so Gson can build entries without an enclosing ReportingTypeModel.
     */
    public static class Type {

        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("email")
        @Expose
        private String email;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }
    }
}
