/*
 * Defines the two downloadable file kinds, each pairing a display label, a dotted extension such
 * as ".pdf" and the MIME type passed on when the file is saved.
 */
package pl.mimedex.ibokmobile.service_file_manager;

public enum FileType {

    PNG("Obraz", ".png", "image/png"),
    PDF("Dokument", ".pdf", "application/pdf");

    private String name, ext, mimeType;

    FileType(String name, String ext, String mimeType) {
        this.name = name;
        this.ext = ext;
        this.mimeType = mimeType;
    }

    public String getName() {
        return name;
    }

    public String getExt() {
        return ext;
    }

    public String getMimeType() {
        return mimeType;
    }
}
