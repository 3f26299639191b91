package si.garleno.domain;

/**
 * The coordinates stored on a head, as the Head table keeps them: text, "-1" when none were
 * stored. Both stay null until set.
 */
public class GPS {

    private String _latitude;
    private String _longitude;

    public String get_latitude() {
        return _latitude;
    }

    public void set_latitude(String _latitude) {
        this._latitude = _latitude;
    }

    public String get_longitude() {
        return _longitude;
    }

    public void set_longitude(String _longitude) {
        this._longitude = _longitude;
    }
}
