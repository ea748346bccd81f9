/*
 * Pairs a session id with whether it is active; only the flag is readable.
 */
package pl.mimedex.ibokmobile.api.dto.session_status;

public class SessionStatus {
  private String sid;
  private boolean active;

  public SessionStatus(String sid, boolean active) {
    this.sid = sid;
    this.active = active;
  }

  public boolean isActive() {
    return active;
  }
}
