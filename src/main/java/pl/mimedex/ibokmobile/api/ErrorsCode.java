/*
 * Pairs each application error with a negative numeric code and a user-facing Polish message. Both
 * values are fixed when the constants are created and are read back through two getters. Nothing
 * in the enum maps a numeric code back to its constant.
 */
package pl.mimedex.ibokmobile.api;

public enum ErrorsCode {
  /**
   * The codes are negative and not contiguous, so ordinal or range arithmetic does not hold;
   * compare against getCode() of a specific constant instead.
   */
  ErrServerInstanceForApi(-1, "Serwer nie odpowiada, Prosz\u0119 sprawdzi\u0107 alias"),
  ErrUsernameOrPassword(-5, "Nieprawid\u0142owy login lub has\u0142o"),
  ErrRememberLoginData(-6, "Wymagana weryfikacja. Prosz\u0119 si\u0119 ponownie zalogowa\u0107"),
  ErrServerResponse(-7, "Serwer nie odpowiada. Prosz\u0119 sprawdzi\u0107 alias!"),
  ErrThemeLoad(-8, "B\u0142\u0105d \u0142adowania motywu"),
  ErrSessionLimit(-9, "Przekroczono limit sesji"),
  ErrSignOut(-10, "Dane zosta\u0142y wyczyszczone ale wyst\u0105pi\u0142 b\u0142\u0105d serwera"),
  ErrServerSignOut(-11, "Serwer nie odpowiada"),
  ErrSessionsCleared(-12, "Wylogowano z pozosta\u0142ych sesji"),
  ErrInvalidSession(-13, "Bie\u017c\u0105ca sesja jest nieaktywna"),
  ErrGetListCustomer(-16, "B\u0142\u0105d pobierania danych"),
  ErrSessionConfiguration(-21, "B\u0142\u0105d pobierania danych dotycz\u0105cych sesji"),
  ErrGetTheme(-26, "B\u0142\u0105d pobierania motywu graficznego"),
  ErrGetAvailableModules(-31, "B\u0142\u0105d pobierania dost\u0119pnych modu\u0142\u00f3w"),
  ErrNoAvailableModules(-32, "Brak dost\u0119pnych modu\u0142\u00f3w"),
  ErrServerSendReporting(-36, "Zg\u0142oszenie nie zosta\u0142o wys\u0142ane. Serwer nieodpowiada"),
  ErrReporting(-37, "Zg\u0142oszenie nie zosta\u0142o wys\u0142ane"),
  ErrGetReadout(-41, "Dane nie zosta\u0142y pobrane z serwera. Prosz\u0119 spr\u00f3bowa\u0107 ponownie"),
  ErrPostReadout(-42, "Odczyt nie zosta\u0142 przes\u0142any. Prosz\u0119 spr\u00f3bowa\u0107 ponownie"),

  ErrGetInvoiceList(-46, "Lista faktur nie jest w tej chwili dost\u0119pna"),
  ErrGetInvoiceDetails(-47, "Szeczg\u00f3\u0142y faktury nie s\u0105 w tej chwili dost\u0119pne"),
  ErrGetAnyInvoice(-48, "B\u0142\u0105d pobierania danych z serwera"),
  ErrGetPdfInvoice(-49, "Brak mo\u017cliwo\u015bci pobrania wybranej faktury w pdf"),
  /**
   * Shares code -49 with ErrGetPdfInvoice, so a lookup by the numeric code alone would match both;
   * only the constant itself tells them apart.
   */
  ErrThisInvoiceIsUnavailable(-49, "Wybrana faktura jest w tej chwili niedost\u0119pna"),

  ErrGetCurrentTransaction(-50, "B\u0142\u0105d pobierania aktualnie przeprowadzanych transakcji"),

  ErrCancelTransaction(-51, "B\u0142\u0105d podczas anulowania transakcji"),

  // Customer configuration
  ErrChangePhone(-56, "Wyst\u0105pi\u0142y nieprawid\u0142owo\u015bci w procedurze zmiany numeru telefonu"),
  ErrChangeEmail(-57, "Wyst\u0105pi\u0142y nieprawid\u0142owo\u015bci w procedurze zmiany adresu e-mail"),
  ErrChangePassword(-58, "Wyst\u0105pi\u0142y nieprawid\u0142owo\u015bci w procedurze zmiany has\u0142a"),
  ErrChangeConfigurationCheckbox(-59, "Wyst\u0105pi\u0142y nieprawid\u0142owo\u015bci w procedurze zmiany konfiguracji"),

  ErrGetMessage(-66, "Wiadomo\u015bci s\u0105 w tej chwili niedost\u0119pn\u0119. Prosz\u0119 spr\u00f3bowa\u0107 ponownie");

  /**
   * Set once in the constructor and never changed afterwards, though it is not declared final.
   */
  private int code;
  private String details;

  /**
   * Enum constructors run once per constant when the enum class is first loaded.
   */
  ErrorsCode(int code, String details) {
    this.code = code;
    this.details = details;
  }

  /**
   * Returns the numeric code given at declaration, for example -5 for ErrUsernameOrPassword.
   */
  public int getCode() {
    return code;
  }

  /**
   * Returns the message text held in details, not the constant's name(); for ErrSessionLimit this
   * is the message string, not "ErrSessionLimit".
   */
  public String getName() {
    return details;
  }
}
