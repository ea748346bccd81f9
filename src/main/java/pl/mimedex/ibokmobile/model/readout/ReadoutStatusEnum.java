/*
 * Lists the readout statuses, each with a numeric id, a Polish display label and an Android color
 * resource id, and maps a numeric id back to its constant.
 */
package pl.mimedex.ibokmobile.model.readout;

import pl.mimedex.ibokmobile.R;

public enum ReadoutStatusEnum {

    REGISTERED(1, "Zarejestrowany w IBOK", R.color.snackbarWarning),
    WAITING_FOR_CONFIRM(2, "Oczekuje na zatwierdzenie", R.color.snackbarWarning),
    REJECTED(3, "Odrzucony", R.color.snackbarError),
    CONFIRMED(4, "Zatwierdzony", R.color.snackbarSuccess),
    UNKNOWN(5, "Nieznany", R.color.snackbarWarning);

    private int id;
    private String name;
    /**
     * Holds an R.color resource id, not a color value, so it must be resolved through Android
     * resources before drawing.
     */
    private int textColor;

    ReadoutStatusEnum(int id, String name, int textColor) {
        this.id = id;
        this.name = name;
        this.textColor = textColor;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * Scans values() in order, comparing the int id with the unboxed argument. Example: 4 gives
     * CONFIRMED, while null or 9 gives UNKNOWN; 5 also gives UNKNOWN, because that is UNKNOWN's
     * own id.
     */
    public static ReadoutStatusEnum getById(Integer id) {
        if (id == null) {
            return ReadoutStatusEnum.UNKNOWN;
        }

        for (ReadoutStatusEnum rse : ReadoutStatusEnum.values()) {
            if (rse.getId() == id) {
                return rse;
            }
        }
        return ReadoutStatusEnum.UNKNOWN;
    }
}
