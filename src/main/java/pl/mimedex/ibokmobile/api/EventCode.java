/*
 * Pairs each account-change event with a numeric code and a fixed Polish user message; both are
 * set once by the constructor and only read through the getters.
 */
package pl.mimedex.ibokmobile.api;

public enum EventCode {
  EventChangePhone(56, "Numer telefonu zosta\u0142 zmieniony"),
  EventChangeEmail(57, "Adres e-mail zosta\u0142 zmieniony"),
  EventChangePassword(58, "Has\u0142o zosta\u0142o zmienione"),
  EventChangeConfigurationCheckbox(59, "Konfiguracja zosta\u0142a zmieniona");

  private int code;
  private String details;

  EventCode(int code, String details) {
    this.code = code;
    this.details = details;
  }

  public int getCode() {
    return code;
  }

  public String getDetails() {
    return details;
  }
}
