/*
 * Keeps the active theme in a shared preferences file and applies its colours to views.
 * setServerTheme stores a server-provided ThemeModel under the theme_server_ prefix. setTheme
 * resolves a built-in EnumThemeSet to colour strings under the theme_default_ prefix. Both record
 * the active set's name under theme_set. The getThemeXxx readers take a key prefix, look up that
 * prefix plus a suffix, parse the stored string with Color.parseColor, and return the Default
 * entry's value when the key is absent. The view helpers call those readers once per view, so the
 * preferences need parseable colour strings before views are themed.
 */
package pl.mimedex.ibokmobile.theme;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import java.util.HashMap;

import pl.mimedex.ibokmobile.core.App;
import pl.mimedex.ibokmobile.model.theme.ThemeModel;

/**
 * Static helpers that store theme colours in the "pl.mimedex.ebokmobile.app.THEME" preferences and
 * apply them to views.
 */
public class Theme extends AppCompatActivity {

    private static Theme instance;

    /**
     * The key setServerTheme stores the server URL under, next to the theme.
     */
    public static final String SERVER_THEME_URL = "url_server";

    /**
     * These suffixes match the stored key parts: a key is built as prefix + "_" + suffix, which is
     * how getTheme reads them.
     */
    public static final String BACKGROUND = "background";
    public static final String TEXT_TITLE = "texttitle";
    public static final String TEXT = "text";
    public static final String TEXT2 = "text2";
    public static final String TEXT_ON_WHITE = "textonwhite";
    public static final String MAIN = "main";
    public static final String COLOR = "color";
    public static final String COLOR2 = "color2";
    public static final String COLOR_SIGN_IN_BUTTON = "colorsigninbutton";
    /**
     * getAllTheme uses this suffix to keep the boolean logo flag out of Color.parseColor.
     */
    public static final String COLOR_LOGO_SIGN_IN_WHITE = "logosigninwhite";

    /**
     * Full preference keys for the server theme, as setServerTheme writes them; the background
     * image is stored without the server prefix.
     */
    public static final String[] keysServerTheme =
            new String[]{
                    "theme_server_background",
                    "theme_server_texttitle",
                    "theme_server_text",
                    "theme_server_text2",
                    "theme_server_textonwhite",
                    "theme_server_main",
                    "theme_server_color",
                    "theme_server_color2",
                    "theme_server_colorsigninbutton",
                    "theme_server_logosigninwhite",
                    "background_image"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = new Theme();
    }

    /**
     * True only when theme_set equals the Server entry's name exactly; an unset preference reads
     * as an empty string and gives false.
     */
    public static boolean isServerThemeSet() {
        return App
                .getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.THEME")
                .getString("theme_set", "").equals(EnumThemeSet.Server.getName());
    }

    public static boolean setServerTheme(ThemeModel theme) {
        // Each value goes to its own key in turn, and the readers later pass them to
        // Color.parseColor, so they need to be colour strings. If any call throws, the method
        // returns false and the keys already written stay, leaving the stored theme partly
        // updated. theme_set switches to Server only after all colour keys are written.
        try {
            App.saveToSharedPreferences(EnumThemeSet.Server.getKey() + "_background", theme.getBackground(), false, "pl.mimedex.ebokmobile.app.THEME");
            App.saveToSharedPreferences(EnumThemeSet.Server.getKey() + "_texttitle", theme.getTextTitle(), false, "pl.mimedex.ebokmobile.app.THEME");
            App.saveToSharedPreferences(EnumThemeSet.Server.getKey() + "_text", theme.getText(), false, "pl.mimedex.ebokmobile.app.THEME");
            App.saveToSharedPreferences(EnumThemeSet.Server.getKey() + "_text2", theme.getText2(), false, "pl.mimedex.ebokmobile.app.THEME");
            App.saveToSharedPreferences(EnumThemeSet.Server.getKey() + "_textonwhite", theme.getTextOnWhite(), false, "pl.mimedex.ebokmobile.app.THEME");
            App.saveToSharedPreferences(EnumThemeSet.Server.getKey() + "_main", theme.getMain(), false, "pl.mimedex.ebokmobile.app.THEME");
            App.saveToSharedPreferences(EnumThemeSet.Server.getKey() + "_color", theme.getColor(), false, "pl.mimedex.ebokmobile.app.THEME");
            App.saveToSharedPreferences(EnumThemeSet.Server.getKey() + "_color2", theme.getColor2(), false, "pl.mimedex.ebokmobile.app.THEME");
            App.saveToSharedPreferences(EnumThemeSet.Server.getKey() + "_colorsigninbutton", theme.getColorSignInButton(), false, "pl.mimedex.ebokmobile.app.THEME");
            App.saveToSharedPreferences(EnumThemeSet.Server.getKey() + "_logosigninwhite", theme.getLogoSignInWhite(), false, "pl.mimedex.ebokmobile.app.THEME");
            App.saveToSharedPreferences("theme_set", EnumThemeSet.Server.getName(), false, "pl.mimedex.ebokmobile.app.THEME");
            // Records the server URL current at save time under SERVER_THEME_URL, which
            // serverThemeUrl returns.
            App.saveToSharedPreferences("url_server", App.getServerUrl(), false, "pl.mimedex.ebokmobile.app.THEME");
            App.saveToSharedPreferences("background_image", theme.getBackgroundImage(), false, "pl.mimedex.ebokmobile.app.THEME");
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public static boolean setTheme(EnumThemeSet enumTheme) {
        // Always writes under the Default prefix, whichever set is chosen, so choosing WCAG
        // overwrites the theme_default_ values. Only theme_set records which set was chosen.
        try {
            // Stored as colour strings, since the getThemeXxx readers call Color.parseColor on them.
            App.saveToSharedPreferences(EnumThemeSet.Default.getKey() + "_background", colour(enumTheme.getBackground()), false, "pl.mimedex.ebokmobile.app.THEME");
            App.saveToSharedPreferences(EnumThemeSet.Default.getKey() + "_texttitle", colour(enumTheme.getTextTitle()), false, "pl.mimedex.ebokmobile.app.THEME");
            App.saveToSharedPreferences(EnumThemeSet.Default.getKey() + "_text", colour(enumTheme.getText()), false, "pl.mimedex.ebokmobile.app.THEME");
            App.saveToSharedPreferences(EnumThemeSet.Default.getKey() + "_text2", colour(enumTheme.getText2()), false, "pl.mimedex.ebokmobile.app.THEME");
            App.saveToSharedPreferences(EnumThemeSet.Default.getKey() + "_textonwhite", colour(enumTheme.getTextOnWhite()), false, "pl.mimedex.ebokmobile.app.THEME");
            App.saveToSharedPreferences(EnumThemeSet.Default.getKey() + "_main", colour(enumTheme.getMain()), false, "pl.mimedex.ebokmobile.app.THEME");
            App.saveToSharedPreferences(EnumThemeSet.Default.getKey() + "_color", colour(enumTheme.getColor()), false, "pl.mimedex.ebokmobile.app.THEME");
            App.saveToSharedPreferences(EnumThemeSet.Default.getKey() + "_color2", colour(enumTheme.getColor2()), false, "pl.mimedex.ebokmobile.app.THEME");
            App.saveToSharedPreferences(EnumThemeSet.Default.getKey() + "_colorsigninbutton", colour(enumTheme.getColorSignInButton()), false, "pl.mimedex.ebokmobile.app.THEME");
            App.saveToSharedPreferences(EnumThemeSet.Default.getKey() + "_logosigninwhite", enumTheme.isLogoSignInWhite(), false, "pl.mimedex.ebokmobile.app.THEME");
            App.saveToSharedPreferences("theme_set", enumTheme.getName(), false, "pl.mimedex.ebokmobile.app.THEME");
            // Every built-in set has an empty background image, so this replaces any image name
            // left by a server theme.
            App.saveToSharedPreferences("background_image", enumTheme.getBackgroundImage(), false, "pl.mimedex.ebokmobile.app.THEME");
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Resolves the resource to its ARGB int and formats it as eight uppercase hex digits; opaque
     * red 0xFFFF0000 becomes "#FFFF0000", a form Color.parseColor accepts back.
     */
    private static String colour(int colorId) {
        return String.format("#%08X", ContextCompat.getColor(App.getInstance(), colorId));
    }

    /**
     * Always reads under the Server prefix, so getTheme("main") returns theme_server_main. It
     * gives an empty string when the key is missing or when getString throws, for example on a
     * value stored as a boolean.
     */
    public static String getTheme(String key) {
        try {
            return App
                    .getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.THEME")
                    .getString(EnumThemeSet.Server.getKey() + "_" + key, "");
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * With isThemeColor, every colour entry goes through Color.parseColor; the logo flag and the
     * background image are kept as stored. The first missing or invalid colour throws and returns
     * the map filled so far, with the error recorded through App.setResult.
     */
    public static HashMap<String, Object> getAllTheme(boolean isThemeColor) {
        HashMap<String, Object> theme = new HashMap<>();
        try {
            // Keys are read in array order, so a failure at theme_server_text leaves only the
            // background and texttitle entries in the map.
            for (String key : keysServerTheme) {
                Object value = App.getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.THEME").getAll().get(key);
                if (isThemeColor && key.startsWith(EnumThemeSet.Server.getKey()) && !key.endsWith(COLOR_LOGO_SIGN_IN_WHITE)) {
                    value = Color.parseColor((String) value);
                }
                theme.put(key, value);
            }
        } catch (Exception e) {
            App.setResult(theme, false, e.toString());
        }
        return theme;
    }

    public static int getThemeBackgroundColor(String key) {
        // contains is checked first, so an absent key returns the Default value without parsing
        // and the getString default never applies. A present but non-colour string makes
        // Color.parseColor throw IllegalArgumentException, which is not caught.
        return App.getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.THEME").contains(key + "_background")
                ? Color.parseColor(App
                .getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.THEME")
                .getString(key + "_background", EnumThemeSet.Default.getKey() + "_background"))
                : EnumThemeSet.Default.getBackground();
    }

    public static int getThemeTextTitleColor(String key) {
        // Same lookup as getThemeBackgroundColor with another suffix; every colour reader below
        // follows this pattern.
        return App.getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.THEME").contains(key + "_texttitle")
                ? Color.parseColor(App
                .getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.THEME")
                .getString(key + "_texttitle", EnumThemeSet.Default.getKey() + "_texttitle"))
                : EnumThemeSet.Default.getTextTitle();
    }

    public static int getThemeTextColor(String key) {
        return App.getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.THEME").contains(key + "_text")
                ? Color.parseColor(App
                .getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.THEME")
                .getString(key + "_text", EnumThemeSet.Default.getKey() + "_text"))
                : EnumThemeSet.Default.getText();
    }

    public static int getThemeText2Color(String key) {
        return App.getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.THEME").contains(key + "_text2")
                ? Color.parseColor(App
                .getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.THEME")
                .getString(key + "_text2", EnumThemeSet.Default.getKey() + "_text2"))
                : EnumThemeSet.Default.getText2();
    }

    public static int getThemeTextOnWhiteColor(String key) {
        return App.getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.THEME").contains(key + "_textonwhite")
                ? Color.parseColor(App
                .getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.THEME")
                .getString(key + "_textonwhite", EnumThemeSet.Default.getKey() + "_textonwhite"))
                : EnumThemeSet.Default.getTextOnWhite();
    }

    public static int getThemeMainColor(String key) {
        return App.getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.THEME").contains(key + "_main")
                ? Color.parseColor(App
                .getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.THEME")
                .getString(key + "_main", EnumThemeSet.Default.getKey() + "_main"))
                : EnumThemeSet.Default.getMain();
    }

    public static int getThemeColor1(String key) {
        return App.getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.THEME").contains(key + "_color")
                ? Color.parseColor(App
                .getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.THEME")
                .getString(key + "_color", ""))
                : EnumThemeSet.Default.getColor();
    }

    public static int getThemeColor2(String key) {
        return App.getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.THEME").contains(key + "_color2")
                ? Color.parseColor(App
                .getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.THEME")
                .getString(key + "_color2", EnumThemeSet.Default.getKey() + "_color2"))
                : EnumThemeSet.Default.getColor2();
    }

    public static int getThemeColorSignInButton(String key) {
        return App.getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.THEME").contains(key + "_colorsigninbutton")
                ? Color.parseColor(App
                .getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.THEME")
                .getString(key + "_colorsigninbutton", EnumThemeSet.Default.getKey() + "_colorsigninbutton"))
                : EnumThemeSet.Default.getColorSignInButton();
    }

    public static boolean getThemeColorTypeLogoSignIn(String key) {
        // The flag is stored as a boolean, so it is read with getBoolean rather than parsed; the
        // false default never applies because contains is checked first.
        return App.getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.THEME").contains(key + "_logosigninwhite")
                ? App
                .getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.THEME")
                .getBoolean(key + "_logosigninwhite", false)
                : EnumThemeSet.Default.isLogoSignInWhite();
    }

    public static boolean isLogoExist(String key) {
        // Reads a prefix + "_logo_set" flag that no method in this class writes, giving false when
        // it is absent.
        return App
                .getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.THEME")
                .getBoolean(key + "_logo_set", false);
    }

    public static String serverThemeUrl() {
        // Returns the URL stored by setServerTheme, or an empty string when the key is absent.
        return App.getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.THEME").getString(SERVER_THEME_URL, "");
    }

    public static void setThemeForComponents(String key, boolean withText2Color, boolean withColor2, boolean withBackground, View... components) {
        // Buttons get color2 or color as the fill of their background, which must be a
        // GradientDrawable or the cast throws. Text views get text2 or text. Image views and all
        // other views get background, color2 or color, with withBackground taking precedence over
        // withColor2. Button is tested before TextView because Button extends TextView.
        for (View view : components) {
            if (view instanceof Button) {
                ((GradientDrawable) view.getBackground()).setColor(withColor2 ? getThemeColor2(key) : getThemeColor1(key));
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(withText2Color ? getThemeText2Color(key) : getThemeTextColor(key));
            } else if (view instanceof  ImageView) {
                ((ImageView) view).setColorFilter(withBackground ? getThemeBackgroundColor(key) : withColor2 ? getThemeColor2(key) : getThemeColor1(key));
            } else if (view instanceof LinearLayout || view instanceof RelativeLayout || view instanceof ConstraintLayout) {
                // The layout branch and the final branch apply the same colour choice.
                view.setBackgroundColor(withBackground ? getThemeBackgroundColor(key) : withColor2 ? getThemeColor2(key) : getThemeColor1(key));
            } else {
                view.setBackgroundColor(withBackground ? getThemeBackgroundColor(key) : withColor2 ? getThemeColor2(key) : getThemeColor1(key));
            }
        }
    }

    public static GradientDrawable setGradientDrawable(GradientDrawable drawable, float[] rads, int color) {
        // Mutates and returns the given drawable. rads needs eight values, two per corner, in
        // top-left, top-right, bottom-right, bottom-left order, and a zero-width stroke draws no
        // border.
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(rads);
        drawable.setColor(color);
        drawable.setStroke(0, Color.WHITE);
        return drawable;
    }

    public static GradientDrawable setGradientEqualsRadiusDrawable(GradientDrawable drawable) {
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(new float[]{16, 16, 16, 16, 16, 16, 16, 16});
        // Always uses the server theme's main colour, with 16-pixel radii on every corner.
        drawable.setColor(getThemeMainColor(EnumThemeSet.Server.getKey()));
        drawable.setStroke(0, Color.WHITE);
        return drawable;
    }


    public static void setSignInButtonColor(String key, Button button) {
        ((GradientDrawable) button.getBackground()).setColor(getThemeColorSignInButton(key));
        button.setTextColor(getThemeTextOnWhiteColor(key));
    }

    public static void setColorForWhiteBackground(String key, View... components) {
        // Every view gets the text-on-white colour, as text colour, image tint or background
        // depending on its type.
        for (View view : components) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(getThemeTextOnWhiteColor(key));
            } else if (view instanceof  ImageView) {
                ((ImageView) view).setColorFilter(getThemeTextOnWhiteColor(key));
            } else {
                view.setBackgroundColor(getThemeTextOnWhiteColor(key));
            }
        }
    }

    public static void setTextTitleColor(String key, View... components) {
        // Same dispatch as setColorForWhiteBackground but with the title colour; the TextView
        // branch also covers subclasses such as Button.
        for (View view : components) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(getThemeTextTitleColor(key));
            } else if (view instanceof  ImageView) {
                ((ImageView) view).setColorFilter(getThemeTextTitleColor(key));
            } else {
                view.setBackgroundColor(getThemeTextTitleColor(key));
            }
        }
    }
}
