package pl.mimedex.ibokmobile.util;

import pl.mimedex.ibokmobile.R;

/**
 * getColour() returns the colour resource of the snackbar background.
 */
public enum EnumSnackbarColour {

    Err(R.color.snackbarError),
    Warn(R.color.snackbarWarning),
    Info(R.color.snackbarInfo),
    Success(R.color.snackbarSuccess);

    /**
     * A colour resource id, not an ARGB value; it has to be resolved through the resources.
     */
    private int colour;

    EnumSnackbarColour(int colour) {
        this.colour = colour;
    }

    public int getColour() {
        return colour;
    }
}
