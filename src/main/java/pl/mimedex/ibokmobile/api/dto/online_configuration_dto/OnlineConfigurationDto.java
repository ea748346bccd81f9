/*
 * Keeps an untyped value only when it is an OnlineConfigurationModel, and exposes it read-only.
 */
package pl.mimedex.ibokmobile.api.dto.online_configuration_dto;

import pl.mimedex.ibokmobile.model.OnlineConfigurationModel;

public class OnlineConfigurationDto {
    private OnlineConfigurationModel onlineConfigurationModel;

    /**
     * Any other type, or null, leaves the model null, so getOnlineConfigurationModel can return
     * null.
     */
    public OnlineConfigurationDto(Object dataObject) {
        if (dataObject instanceof OnlineConfigurationModel)
            this.onlineConfigurationModel = (OnlineConfigurationModel) dataObject;
    }

    public OnlineConfigurationModel getOnlineConfigurationModel() {
        return onlineConfigurationModel;
    }
}
