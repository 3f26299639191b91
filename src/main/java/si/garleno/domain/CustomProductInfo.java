/*
 * Plain holder for one product record: a String code, two int fields _firm and _type, and a set of
 * further values that are all kept as strings. It does no parsing, validation or formatting, so
 * any numeric or date meaning of the string fields has to be handled by whoever fills or reads
 * them. Unset strings stay null and the two ints stay 0.
 */
package si.garleno.domain;

public class CustomProductInfo {

    /**
     * Together with _firm and _type this forms the same code, firm and type triple that
     * Customer.isContainedInList compares; nothing in this class enforces that the triple is
     * unique.
     */
    private String _code;
    private int _firm;
    private int _type;
    /**
     * From here down to _datDn every field is a String with a plain getter and setter, so a number
     * or date arrives exactly as the setter received it.
     */
    private String _cena;
    private String _zaloga;
    private String _narkup;
    private String _razpol;
    private String _rezerv;
    private String _zaizd;
    private String _nardob;
    private String _naklad;
    private String _razklad;
    private String _proizv;
    private String _prviDn;
    private String _datDn;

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

    public String get_cena() {
        return _cena;
    }

    public void set_cena(String _cena) {
        this._cena = _cena;
    }

    public String get_zaloga() {
        return _zaloga;
    }

    public void set_zaloga(String _zaloga) {
        this._zaloga = _zaloga;
    }

    public String get_narkup() {
        return _narkup;
    }

    public void set_narkup(String _narkup) {
        this._narkup = _narkup;
    }

    public String get_razpol() {
        return _razpol;
    }

    public void set_razpol(String _razpol) {
        this._razpol = _razpol;
    }

    public String get_rezerv() {
        return _rezerv;
    }

    public void set_rezerv(String _rezerv) {
        this._rezerv = _rezerv;
    }

    public String get_zaizd() {
        return _zaizd;
    }

    public void set_zaizd(String _zaizd) {
        this._zaizd = _zaizd;
    }

    public String get_nardob() {
        return _nardob;
    }

    public void set_nardob(String _nardob) {
        this._nardob = _nardob;
    }

    public String get_naklad() {
        return _naklad;
    }

    public void set_naklad(String _naklad) {
        this._naklad = _naklad;
    }

    public String get_razklad() {
        return _razklad;
    }

    public void set_razklad(String _razklad) {
        this._razklad = _razklad;
    }

    public String get_proizv() {
        return _proizv;
    }

    public void set_proizv(String _proizv) {
        this._proizv = _proizv;
    }

    public String get_prviDn() {
        return _prviDn;
    }

    public void set_prviDn(String _prviDn) {
        this._prviDn = _prviDn;
    }

    public String get_datDn() {
        return _datDn;
    }

    public void set_datDn(String _datDn) {
        this._datDn = _datDn;
    }
}
