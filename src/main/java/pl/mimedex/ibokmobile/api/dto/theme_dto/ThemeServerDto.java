package pl.mimedex.ibokmobile.api.dto.theme_dto;

import pl.mimedex.ibokmobile.model.theme.ThemeModel;

public class ThemeServerDto {
    private ThemeModel themeModel;

    /**
     * The parameter name differs from the field, but both refer to the one stored theme model.
     */
    public ThemeServerDto(ThemeModel themeColourModel) {
        this.themeModel = themeColourModel;
    }

    public ThemeModel getThemeModel() {
        return themeModel;
    }

    /**
     * The setter name uses ThemeColourModel, so it does not pair with getThemeModel by name.
     */
    public void setThemeColourModel(ThemeModel themeColourModel) {
        this.themeModel = themeColourModel;
    }
}
