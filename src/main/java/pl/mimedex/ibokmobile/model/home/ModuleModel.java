/*
 * Wraps the modules array of a reply. Each Module carries an id, a display name, an icon file name
 * and an active flag, all as strings.
 */
package pl.mimedex.ibokmobile.model.home;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModuleModel {

    @SerializedName("modules")
    @Expose
    private List<Module> modules;

    /**
     * Returns null, not an empty list, when the JSON has no modules key, so callers need a null
     * check before iterating.
     */
    public List<Module> getModules() {
        return modules;
    }

    /**
     * id is an EnumAppModules id, icon a file name under App.getIconsDirUrl(), active "true" or "false".
     */
    public static class Module {

        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("icon")
        @Expose
        private String icon;
        @SerializedName("active")
        @Expose
        private String active;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        /**
         * Text rather than a boolean, so a test for an active module compares it with "true".
         */
        public String getActive() {
            return active;
        }
    }
}
