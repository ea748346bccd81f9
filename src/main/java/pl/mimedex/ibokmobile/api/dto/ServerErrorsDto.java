/*
 * Carries one ErrorsFromServerModel. The constructor accepts any object but keeps it only if it is
 * that type; otherwise the getter returns null until the setter is used.
 */
package pl.mimedex.ibokmobile.api.dto;

import pl.mimedex.ibokmobile.model.ErrorsFromServerModel;

public class ServerErrorsDto {
  private ErrorsFromServerModel errorsFromServerModel;

  public ServerErrorsDto(Object model) {
    if (model instanceof ErrorsFromServerModel)
      this.errorsFromServerModel = (ErrorsFromServerModel) model;
  }

  public ErrorsFromServerModel getErrorsFromServerModel() {
    return errorsFromServerModel;
  }

  public void setErrorsFromServerModel(ErrorsFromServerModel errorsFromServerModel) {
    this.errorsFromServerModel = errorsFromServerModel;
  }
}
