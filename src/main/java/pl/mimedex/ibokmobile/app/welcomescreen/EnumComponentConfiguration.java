/*
 * Fixed table of screen states for a configuration check. Each constant pairs a header and a body
 * string resource with a visibility for the check icon and for the error icon, plus an animation
 * flag for each icon. Callers pick a constant and read its values through the getters or, within
 * this package, through the fields.
 */
package pl.mimedex.ibokmobile.app.welcomescreen;

import android.view.View;

import pl.mimedex.ibokmobile.R;

public enum EnumComponentConfiguration {
    /**
     * This is the only constant that shows the check icon and sets its animation flag.
     */
    Success_mobile(R.string.config_success,
            R.string.config_verify_ok_text_200_ok,
            View.VISIBLE,
            true,
            View.INVISIBLE,
            false),
    Success_not_mobile(R.string.config_verify_header,
            R.string.config_text,
            View.INVISIBLE,
            false,
            View.INVISIBLE,
            false),
    /**
     * This and the two error constants that follow show the error icon and set its animation flag
     * while keeping the check icon hidden.
     */
    Warning_not_found_Ibok(R.string.config_err,
            R.string.config_verify_err_text_global,
            View.INVISIBLE,
            false,
            View.VISIBLE,
            true),
    Error_mobile(R.string.config_err_not_active,
            R.string.config_verify_err_text_mobile_404,
            View.INVISIBLE,
            false,
            View.VISIBLE,
            true),
    Error_not_mobile(R.string.config_err,
            R.string.config_verify_err_text_404,
            View.INVISIBLE,
            false,
            View.VISIBLE,
            true),
    /**
     * Both icons are hidden, as in Success_not_mobile, with which it shares the body text.
     */
    Reset(R.string.config_header,
            R.string.config_text,
            View.INVISIBLE,
            false,
            View.INVISIBLE,
            false);


    /**
     * Each constant must list its arguments in this order: header, text, check visibility, check
     * animation, error visibility, error animation.
     */
    EnumComponentConfiguration(int tvHeaderValue,
                               int tvTextValue,
                               int ivCheckVisibility,
                               boolean animCheck,
                               int ivErrCheckVisibility,
                               boolean animErrCheck) {
        this.tvHeaderValue = tvHeaderValue;
        this.tvTextValue = tvTextValue;
        this.ivCheckVisibility = ivCheckVisibility;
        this.animCheck = animCheck;
        this.ivErrCheckVisibility = ivErrCheckVisibility;
        this.animErrCheck = animErrCheck;

    }

    /**
     * These fields are package-private and not final. Their declaration order differs from the
     * constructor order.
     */
    int tvHeaderValue;
    int tvTextValue;
    int ivCheckVisibility;
    int ivErrCheckVisibility;
    boolean animCheck;
    boolean animErrCheck;

    public int getTvHeaderValue() {
        return tvHeaderValue;
    }

    public int getTvTextValue() {
        return tvTextValue;
    }

    public int getIvCheckVisibility() {
        return ivCheckVisibility;
    }

    public int getIvErrCheckVisibility() {
        return ivErrCheckVisibility;
    }
}
