/*
 * Holds an error as a numeric code plus its message, both fixed at construction.
 */
package pl.mimedex.ibokmobile.api.dto;

public class ErrorsDto {
  private int errorCode;
  private String errorMsg;

  public ErrorsDto(int errorCode, String errorMsg) {
    this.errorCode = errorCode;
    this.errorMsg = errorMsg;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public String getErrorMsg() {
    return errorMsg;
  }
}
