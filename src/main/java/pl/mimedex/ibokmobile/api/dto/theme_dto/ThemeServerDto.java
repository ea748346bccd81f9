/*
 * Wraps one ThemeModel that is stored by reference and can be replaced through its setter.
 */
package pl.mimedex.ibokmobile.api.dto.theme_dto;

import pl.mimedex.ibokmobile.model.theme.ThemeModel;

public class ThemeServerDto {
    private ThemeModel themeModel;

    public ThemeServerDto(ThemeModel themeModel) {
        this.themeModel = themeModel;
    }

    public ThemeModel getThemeModel() {
        return themeModel;
    }

    public void setThemeModel(ThemeModel themeModel) {
        this.themeModel = themeModel;
    }
}
