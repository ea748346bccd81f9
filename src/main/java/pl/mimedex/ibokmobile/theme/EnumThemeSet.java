/*
 * Defines the built-in theme sets. Each one bundles a display name, a preference key prefix, a
 * description, nine colour resource ids, a white-logo flag and a background image name.
 * Theme.setTheme resolves a set's colour ids into colour strings and stores them under the Default
 * entry's prefix. The Server entry's key prefixes the colours that Theme.setServerTheme stores
 * from the server. The name returned by getName is what the theme_set preference records as the
 * active set.
 */
package pl.mimedex.ibokmobile.theme;

import pl.mimedex.ibokmobile.R;

public enum EnumThemeSet {

    Default(
            "Default",
            "theme_default",
            "Motyw domyślny aplikacji",
            R.color.theme_default_background,
            R.color.theme_default_texttitle,
            R.color.theme_default_text,
            R.color.theme_default_text2,
            R.color.theme_default_textonwhite,
            R.color.theme_default_main,
            R.color.theme_default_color,
            R.color.theme_default_color2,
            R.color.theme_default_colorsigninbutton,
            false,
            ""),
    /**
     * Server reuses the default colour resources; the server's own colours are stored separately
     * by Theme.setServerTheme under this entry's key.
     */
    Server(
            "Server",
            "theme_server",
            "Motyw instancji api",
            R.color.theme_default_background,
            R.color.theme_default_texttitle,
            R.color.theme_default_text,
            R.color.theme_default_text2,
            R.color.theme_default_textonwhite,
            R.color.theme_default_main,
            R.color.theme_default_color,
            R.color.theme_default_color2,
            R.color.theme_default_colorsigninbutton,
            false,
            ""),
    /**
     * WCAG is the only set with its own colour resources, and all three sets have logoSignInWhite
     * false and an empty background image.
     */
    WCAG(
            "WCAG",
            "theme_wcag",
            "Motyw WCAG",
            R.color.theme_wcag_background,
            R.color.theme_wcag_texttitle,
            R.color.theme_wcag_text,
            R.color.theme_wcag_text2,
            R.color.theme_wcag_textonwhite,
            R.color.theme_wcag_main,
            R.color.theme_wcag_color,
            R.color.theme_wcag_color2,
            R.color.theme_wcag_colorsigninbutton,
            false,
            "");


    private String name;
    /**
     * Used as a preference-name prefix: Theme appends an underscore and a suffix, so
     * "theme_server" with "main" gives "theme_server_main".
     */
    private String key;
    private String description;
    /**
     * The nine int fields from here to colorSignInButton hold colour resource ids, not ARGB
     * values; they must go through ContextCompat.getColor before being drawn.
     */
    private int background;
    private int texttitle;
    private int text;
    private int text2;
    private int textOnWhite;
    private int main;
    private int color;
    private int color2;
    private int colorSignInButton;
    /**
     * Stored as a boolean preference, not a colour string, and read back by
     * Theme.getThemeColorTypeLogoSignIn.
     */
    private boolean logoSignInWhite;
    private String backgroundImage;

    EnumThemeSet(String name, String key, String description, int background, int texttitle, int text, int text2, int textOnWhite, int main, int color, int color2, int colorSignInButton, boolean logoSignInWhite, String backgroundImage) {
        this.name = name;
        this.key = key;
        this.description = description;
        this.background = background;
        this.texttitle = texttitle;
        this.text = text;
        this.text2 = text2;
        this.textOnWhite = textOnWhite;
        this.main = main;
        this.color = color;
        this.color2 = color2;
        this.colorSignInButton = colorSignInButton;
        this.logoSignInWhite = logoSignInWhite;
        this.backgroundImage = backgroundImage;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getDescription() {
        return description;
    }

    public int getBackground() {
        return background;
    }

    public int getTextTitle() {
        return texttitle;
    }

    public int getText() {
        return text;
    }

    public int getText2() {
        return text2;
    }

    public int getTextOnWhite() {
        return textOnWhite;
    }

    public int getMain() {
        return main;
    }

    public int getColor() {
        return color;
    }

    public int getColor2() {
        return color2;
    }

    public int getColorSignInButton() {
        return colorSignInButton;
    }

    public boolean isLogoSignInWhite() {
        return logoSignInWhite;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }
}
