/*
 * Carries an event code and its message; only the message can be read back.
 */
package pl.mimedex.ibokmobile.api.dto;

public class EventDto {
  private int eventCode;
  private String eventMsg;

  public EventDto(int eventCode, String eventMsg) {
    this.eventCode = eventCode;
    this.eventMsg = eventMsg;
  }

  public String getEventMsg() {
    return eventMsg;
  }
}
