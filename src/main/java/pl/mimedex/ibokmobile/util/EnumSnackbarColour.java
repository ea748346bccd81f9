package pl.mimedex.ibokmobile.util;

import pl.mimedex.ibokmobile.R;

/**
 * getName() returns the colour resource of the snackbar background.
 */
public enum EnumSnackbarColour {

    Err(R.color.snackbarError),
    Warn(R.color.snackbarWarning),
    Info(R.color.snackbarInfo),
    Success(R.color.snackbarSuccess);

    private int name;

    EnumSnackbarColour(int name) {
        this.name = name;
    }

    public int getName() {
        return name;
    }
}
