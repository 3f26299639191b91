/*
 * Serializable record linking a barcode string to a firm, code and type, with status, an sIdd, a
 * customer code and a bcType; plain getters and setters, no logic.
 */
package si.garleno.domain;

import java.io.Serializable;

public class Barcode implements Serializable {
    /**
     * The primitive ints (_bIdd, _type, _status) read as 0 when never set, while the boxed Integer
     * fields read as null, so only the boxed ones can tell "unset" apart from 0.
     */
    private int _bIdd;
    private Integer _firm;
    private String _code;
    private int _type;
    /**
     * Kept separately from _code; the class never compares the two or derives one from the other.
     */
    private String _barCode;
    private int _status;
    private Integer _sIdd;
    private String _customerCode;
    private Integer _bcType;

    public int get_bIdd() {
        return _bIdd;
    }

    public void set_bIdd(int _bIdd) {
        this._bIdd = _bIdd;
    }

    public Integer get_firm() {
        return _firm;
    }

    public void set_firm(Integer _firm) {
        this._firm = _firm;
    }

    public String get_code() {
        return _code;
    }

    public void set_code(String _code) {
        this._code = _code;
    }

    public int get_type() {
        return _type;
    }

    public void set_type(int _type) {
        this._type = _type;
    }

    public String get_barCode() {
        return _barCode;
    }

    public void set_barCode(String _barCode) {
        this._barCode = _barCode;
    }

    public int get_status() {
        return _status;
    }

    public void set_status(int _status) {
        this._status = _status;
    }

    public Integer get_sIdd() {
        return _sIdd;
    }

    public void set_sIdd(Integer _sIdd) {
        this._sIdd = _sIdd;
    }

    public Integer get_bcType() {
        return _bcType;
    }

    public void set_bcType(Integer _bcType) {
        this._bcType = _bcType;
    }

    public String get_customerCode() {
        return _customerCode;
    }

    public void set_customerCode(String _customerCode) {
        this._customerCode = _customerCode;
    }
}
