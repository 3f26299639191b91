/*
 * Serializable bean pairing a barcode string with a code, firm, type and a separate int id, all
 * set independently with no checks.
 */
package si.garleno.domain;

import java.io.Serializable;

public class InvBarCode implements Serializable {

    /**
     * The int fields are primitives, so an unset one reads as 0, not null; only the two strings
     * can be null.
     */
    private int _bidd;
    private int _firm;
    private int _type;
    private String _code;
    private String _cBarcode;

    public int get_bidd() {
        return _bidd;
    }

    public void set_bidd(int _bidd) {
        this._bidd = _bidd;
    }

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

    public String get_cBarcode() {
        return _cBarcode;
    }

    public void set_cBarcode(String _cBarcode) {
        this._cBarcode = _cBarcode;
    }
}
