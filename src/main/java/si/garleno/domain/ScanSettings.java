/*
 * Mutable bag of connection and terminal settings: a settings name, a server path, a web service
 * name and path, flags for authentication and secure HTTP, user and password, a timeout, and the
 * terminal name and id. Every field is reached through a plain getter and setter pair with no
 * checks or conversions, so what is set is returned unchanged.
 */
package si.garleno.domain;

/**
 * Scan data related to settings.
 */
public class ScanSettings {


  private String settings_name;
  /**
   * A primitive int, so it reads 0 until set.
   */
  private int validSettingsNumber;
  private String server_path;
  private String ws_name;
  private String ws_path;
  /**
   * Boxed Boolean, like secure_HTTP below, so it stays null until set; unboxing an unset value
   * into a boolean throws NullPointerException.
   */
  private Boolean ws_authentication;
  private Boolean secure_HTTP;
  private String ws_user;
  private String ws_password;
  /**
   * Stored as text; nothing here parses it, so callers must convert it and deal with values that
   * are not numbers.
   */
  private String ws_timeout;
  private String terminalName;
  private String terminalId;


  /**
   * Leaves every reference field null and validSettingsNumber at 0.
   */
  public ScanSettings() {

  }

  public Boolean getSecure_HTTP() {
    return secure_HTTP;
  }

  public void setSecure_HTTP(Boolean secure_HTTP) {
    this.secure_HTTP = secure_HTTP;
  }

  public String getServer_path() {
    return server_path;
  }

  public void setServer_path(String server_path) {
    this.server_path = server_path;
  }

  public String getWs_path() {
    return ws_path;
  }

  public void setWs_path(String ws_path) {
    this.ws_path = ws_path;
  }

  public String getWs_name() {
    return ws_name;
  }

  public void setWs_name(String ws_name) {
    this.ws_name = ws_name;
  }

  public String getWs_timeout() {
    return ws_timeout;
  }

  public void setWs_timeout(String ws_timeout) {
    this.ws_timeout = ws_timeout;
  }

  public Boolean getWs_authentication() {
    return ws_authentication;
  }

  public void setWs_authentication(Boolean ws_authentication) {
    this.ws_authentication = ws_authentication;
  }

  public String getWs_user() {
    return ws_user;
  }

  public void setWs_user(String ws_user) {
    this.ws_user = ws_user;
  }

  public String getWs_password() {
    return ws_password;
  }

  public void setWs_password(String ws_password) {
    this.ws_password = ws_password;
  }

  public int getValidSettingsNumber() {
    return validSettingsNumber;
  }

  public void setValidSettingsNumber(int validSettingsNumber) {
    this.validSettingsNumber = validSettingsNumber;
  }

  public String getTerminalId() {
    return terminalId;
  }

  public void setTerminalId(String terminalId) {
    this.terminalId = terminalId;
  }

  public String getSettings_name() {
    return settings_name;
  }

  public void setSettings_name(String settings_name) {
    this.settings_name = settings_name;
  }

  public String getTerminalName() {
    return terminalName;
  }

  public void setTerminalName(String terminalName) {
    this.terminalName = terminalName;
  }

}
