/*
 * Holds a flat record of text codes, a timestamp, integer codes and BigDecimal amounts, with a
 * JSON string kept alongside. Each accessor reads or writes one field directly, with no
 * validation, conversion or rounding, so values come back exactly as they were stored, nulls
 * included.
 */
package si.garleno.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Serializable, so every field, including the Date and the amounts, is written with the object;
 * String, Date and BigDecimal are all serializable types.
 */
public class Racun implements Serializable{

    //fields
    private String _brOznRac;
    private Date _datumVrijeme;
    private String _head;
    private String _oib;
    private String _oibOper;
    private String _oznNapUr;
    private String _oznPosPr;
    private String _oznSlijed;
    private String _paragonBrRac;
    private String _nacinPlac;
    private String _zastKod;
    private String _specNamj;
    private String _jir;

    /**
     * These are primitives, so an unset value reads as 0 and cannot be told apart from an explicit
     * 0, whereas the String and BigDecimal fields read as null until set.
     */
    private int _firm;
    private int _nakDost;
    private int _docType;
    private int _uSustPdv;

    /**
     * Amounts keep whatever scale the caller supplies; nothing in this class sums them or checks
     * them against _iznosUkupno.
     */
    private BigDecimal _iznosMarza;
    private BigDecimal _iznosOslobPdv;
    private BigDecimal _iznosUkupno;
    private BigDecimal _uznosNePodlOpor;

    //custom
    private String _racunTypeJson;

    public int get_firm() {
        return _firm;
    }

    public void set_firm(int _firm) {
        this._firm = _firm;
    }

    public String get_head() {
        return _head;
    }

    public void set_head(String _head) {
        this._head = _head;
    }

    public int get_docType() {
        return _docType;
    }

    public void set_docType(int _docType) {
        this._docType = _docType;
    }

    public String get_oib() {
        return _oib;
    }

    public void set_oib(String _oib) {
        this._oib = _oib;
    }

    public int get_uSustPdv() {
        return _uSustPdv;
    }

    public void set_uSustPdv(int _uSustPdv) {
        this._uSustPdv = _uSustPdv;
    }

    public Date get_datumVrijeme() {
        return _datumVrijeme;
    }

    /**
     * Stores the caller's Date object itself, and get_datumVrijeme hands back that same object, so
     * changing the Date from outside changes this record.
     */
    public void set_datumVrijeme(Date _datumVrijeme) {
        this._datumVrijeme = _datumVrijeme;
    }

    public String get_oznSlijed() {
        return _oznSlijed;
    }

    public void set_oznSlijed(String _oznSlijed) {
        this._oznSlijed = _oznSlijed;
    }

    public String get_brOznRac() {
        return _brOznRac;
    }

    public void set_brOznRac(String _brOznRac) {
        this._brOznRac = _brOznRac;
    }

    public String get_oznPosPr() {
        return _oznPosPr;
    }

    public void set_oznPosPr(String _oznPosPr) {
        this._oznPosPr = _oznPosPr;
    }

    public String get_oznNapUr() {
        return _oznNapUr;
    }

    public void set_oznNapUr(String _oznNapUr) {
        this._oznNapUr = _oznNapUr;
    }

    public BigDecimal get_iznosOslobPdv() {
        return _iznosOslobPdv;
    }

    public void set_iznosOslobPdv(BigDecimal _iznosOslobPdv) {
        this._iznosOslobPdv = _iznosOslobPdv;
    }

    public BigDecimal get_iznosMarza() {
        return _iznosMarza;
    }

    public void set_iznosMarza(BigDecimal _iznosMarza) {
        this._iznosMarza = _iznosMarza;
    }

    public BigDecimal get_uznosNePodlOpor() {
        return _uznosNePodlOpor;
    }

    public void set_uznosNePodlOpor(BigDecimal _uznosNePodlOpor) {
        this._uznosNePodlOpor = _uznosNePodlOpor;
    }

    public BigDecimal get_iznosUkupno() {
        return _iznosUkupno;
    }

    public void set_iznosUkupno(BigDecimal _iznosUkupno) {
        this._iznosUkupno = _iznosUkupno;
    }

    public String get_nacinPlac() {
        return _nacinPlac;
    }

    public void set_nacinPlac(String _nacinPlac) {
        this._nacinPlac = _nacinPlac;
    }

    public String get_oibOper() {
        return _oibOper;
    }

    public void set_oibOper(String _oibOper) {
        this._oibOper = _oibOper;
    }

    public String get_zastKod() {
        return _zastKod;
    }

    public void set_zastKod(String _zastKod) {
        this._zastKod = _zastKod;
    }

    public int get_nakDost() {
        return _nakDost;
    }

    public void set_nakDost(int _nakDost) {
        this._nakDost = _nakDost;
    }

    public String get_paragonBrRac() {
        return _paragonBrRac;
    }

    public void set_paragonBrRac(String _paragonBrRac) {
        this._paragonBrRac = _paragonBrRac;
    }

    public String get_specNamj() {
        return _specNamj;
    }

    public void set_specNamj(String _specNamj) {
        this._specNamj = _specNamj;
    }

    public String get_jir() {
        return _jir;
    }

    public void set_jir(String _jir) {
        this._jir = _jir;
    }

    /**
     * Kept as raw text; this class does not parse or check the JSON.
     */
    public String get_racunTypeJson() {
        return _racunTypeJson;
    }

    public void set_racunTypeJson(String _racunTypeJson) {
        this._racunTypeJson = _racunTypeJson;
    }
}
