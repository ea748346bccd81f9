package pl.mimedex.ibokmobile.service_file_manager;

import java.io.File;

import pl.mimedex.ibokmobile.core.App;

/**
 * Directories under App.privatePath(); each is made when it is first asked for.
 */
public enum FilePath {

    LogoType("logo"),
    PrivateFile(""),
    Image("images");

    private String dir;

    FilePath(String dir) {
        this.dir = dir;
    }

    public File getPath() {
        File path = new File(App.privatePath(), dir);
        // The result of mkdirs() is not checked, so the path comes back even if the directory
        // could not be made.
        path.mkdirs();
        return path;
    }
}
