/*
 * Holds a list of ModuleModel.Module entries that can be replaced through its setter and printed
 * through toString.
 */
package pl.mimedex.ibokmobile.api.dto.content_dto;

import java.util.List;

import pl.mimedex.ibokmobile.model.home.ModuleModel;

public class ModulesAvailableDto {
    /**
     * The constructor, accessors and toString all refer to this field as modulesAvailable,
     * although it is declared as modules.
     */
    private List<ModuleModel.Module> modules;

    public ModulesAvailableDto(List<ModuleModel.Module> modulesAvailable) {
        this.modules = modulesAvailable;
    }

    public List<ModuleModel.Module> getModulesAvailable() {
        return modules;
    }

    public void setModulesAvailable(List<ModuleModel.Module> modulesAvailable) {
        this.modules = modulesAvailable;
    }

    /**
     * A null list prints as modulesAvailable=null, because string concatenation turns null into
     * that word.
     */
    @Override
    public String toString() {
        return "ModulesAvailableDto{" +
                "modulesAvailable=" + modules +
                '}';
    }
}
