package si.garleno.domain;

import java.io.Serializable;

/**
 * A stock location (LocCode, LocFirm, LocType of the Stock table). Head builds one from its
 * warehouse fields; Asset carries one, so it is Serializable.
 */
public class Location implements Serializable {

    private String _code;
    private int _firm;
    private int _type;

    public String get_code() {
        return _code;
    }

    public void set_code(String _code) {
        this._code = _code;
    }

    public int get_firm() {
        return _firm;
    }

    public void set_firm(int _firm) {
        this._firm = _firm;
    }

    public int get_type() {
        return _type;
    }

    public void set_type(int _type) {
        this._type = _type;
    }
}
