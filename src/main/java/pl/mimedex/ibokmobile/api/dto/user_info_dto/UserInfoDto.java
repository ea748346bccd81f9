/*
 * Keeps an untyped value only when it is a UserInfoModel, and exposes it read-only.
 */
package pl.mimedex.ibokmobile.api.dto.user_info_dto;

import pl.mimedex.ibokmobile.model.UserInfoModel;

public class UserInfoDto {
    private UserInfoModel userInfoModel;

    /**
     * A value of any other type, or null, leaves userInfoModel null.
     */
    public UserInfoDto(Object dataObject) {
        if (dataObject instanceof UserInfoModel)
            this.userInfoModel = (UserInfoModel) dataObject;
    }

    public UserInfoModel getUserInfoModel() {
        return userInfoModel;
    }
}
