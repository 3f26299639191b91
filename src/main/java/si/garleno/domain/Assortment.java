package si.garleno.domain;

import java.io.Serializable;

/**
 * An assortment (ObjectLists row of type 16003) as Customer and MyFilter carry it. It is written
 * with the customer, so it is Serializable.
 */
public class Assortment implements Serializable {

    private String _code;
    private int _firm;
    private int _type;
    private String _name;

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

    public String get_name() {
        return _name;
    }

    public void set_name(String _name) {
        this._name = _name;
    }
}
