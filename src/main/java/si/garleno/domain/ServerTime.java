package si.garleno.domain;

/**
 * For diff between client time and server time.
 */
public class ServerTime {

  /**
   * Time on server.
   */
  private long _miliseconds;

  /**
   * Time offset for time on client.
   */
  private long _timeOffset;

  public long get_miliseconds() {
    return _miliseconds;
  }

  public void set_miliseconds(long param) {
    this._miliseconds = param;
  }

  public long get_timeOffset() {
    return _timeOffset;
  }

  /**
   * Stored as given. Nothing here derives it from _miliseconds, and both values read 0 until set.
   */
  public void set_timeOffset(long param) {
    this._timeOffset = param;
  }
}
