/*
 * Serializable warehouse with a code, a firm, a type, a full name and a default flag that starts
 * false.
 */
package si.garleno.domain;

import java.io.Serializable;

public class Warehouse implements Serializable {

    private String _code;
    private int _firm;
    private int _type;
    private String _nameFull;
    private boolean _default;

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

    public String get_nameFull() {
        return _nameFull;
    }

    /**
     * Sets the full name that toString shows after the code.
     */
    public void set_nameFull(String _name) {
        this._nameFull = _name;
    }

    public boolean isDefault() {
        return _default;
    }

    public void set_default(boolean aDefault) {
        _default = aDefault;
    }

    /**
     * Picks the text by which fields are non-null. Code "W1" with name "Main" gives "W1 - Main",
     * the name alone gives "Main", the code alone gives "W1", and neither gives "", so the result
     * is never null.
     */
    @Override
    public String toString() {
        if (this._code != null && this._nameFull != null) {
            return this.get_code() + " - " + this.get_nameFull();
        } else if (this._nameFull != null) {
            return this.get_nameFull();
        } else if (this._code != null) {
            return this.get_code();
        }

        return "";
    }
}
