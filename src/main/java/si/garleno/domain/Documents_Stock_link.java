/*
 * Serializable mutable record holding a firm, separate document types for head, delNote and
 * position plus a general one, two idd numbers, head and delNote strings, a position number, an
 * out serial, a change time, four BigInteger values and a status. Each field has a plain getter
 * and setter that store and return it unchanged.
 */
package si.garleno.domain;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Date;

public class Documents_Stock_link implements Serializable {

    /**
     * All Integer fields can hold null, and unboxing such a getter result into an int throws
     * NullPointerException.
     */
    private Integer _firm;
    /**
     * Three per-part document types are kept next to _docType; nothing here requires them to
     * agree.
     */
    private Integer _hea_DocType;
    private Integer _del_DocType;
    private Integer _pos_DocType;
    private Integer _docType;
    /**
     * _dIdd is the only primitive field, so it reads 0 when unset while every other field reads
     * null.
     */
    private int _dIdd;
    private Integer _sIdd;
    private String _head;
    private String _delNote;
    private Integer _position;
    private Integer _outSerial;
    /**
     * _change holds the Date reference given to set_change, so later edits to that Date show
     * through this object.
     */
    private Date _change;
    /**
     * Four BigInteger values with no range limit; none is computed from the others.
     */
    private BigInteger _mRead1;
    private BigInteger _mRead2;
    private BigInteger _mWrite1;
    private BigInteger _mWrite2;
    /**
     * _status is stored as given; no set of allowed values is checked here.
     */
    private Integer _status;

    public Integer get_firm() {
        return _firm;
    }

    public void set_firm(Integer _firm) {
        this._firm = _firm;
    }

    public Integer get_hea_DocType() {
        return _hea_DocType;
    }

    public void set_hea_DocType(Integer _hea_DocType) {
        this._hea_DocType = _hea_DocType;
    }

    public Integer get_del_DocType() {
        return _del_DocType;
    }

    public void set_del_DocType(Integer _del_DocType) {
        this._del_DocType = _del_DocType;
    }

    public Integer get_pos_DocType() {
        return _pos_DocType;
    }

    public void set_pos_DocType(Integer _pos_DocType) {
        this._pos_DocType = _pos_DocType;
    }

    public Integer get_docType() {
        return _docType;
    }

    public void set_docType(Integer _docType) {
        this._docType = _docType;
    }

    public int get_dIdd() {
        return _dIdd;
    }

    public void set_dIdd(int _dIdd) {
        this._dIdd = _dIdd;
    }

    public Integer get_sIdd() {
        return _sIdd;
    }

    public void set_sIdd(Integer _sIdd) {
        this._sIdd = _sIdd;
    }

    public String get_head() {
        return _head;
    }

    public void set_head(String _head) {
        this._head = _head;
    }

    public String get_delNote() {
        return _delNote;
    }

    public void set_delNote(String _delNote) {
        this._delNote = _delNote;
    }

    public Integer get_position() {
        return _position;
    }

    public void set_position(Integer _position) {
        this._position = _position;
    }

    public Integer get_outSerial() {
        return _outSerial;
    }

    public void set_outSerial(Integer _outSerial) {
        this._outSerial = _outSerial;
    }

    public Date get_change() {
        return _change;
    }

    public void set_change(Date _change) {
        this._change = _change;
    }

    public BigInteger get_mRead1() {
        return _mRead1;
    }

    public void set_mRead1(BigInteger _mRead1) {
        this._mRead1 = _mRead1;
    }

    public BigInteger get_mRead2() {
        return _mRead2;
    }

    public void set_mRead2(BigInteger _mRead2) {
        this._mRead2 = _mRead2;
    }

    public BigInteger get_mWrite1() {
        return _mWrite1;
    }

    public void set_mWrite1(BigInteger _mWrite1) {
        this._mWrite1 = _mWrite1;
    }

    public BigInteger get_mWrite2() {
        return _mWrite2;
    }

    public void set_mWrite2(BigInteger _mWrite2) {
        this._mWrite2 = _mWrite2;
    }

    public Integer get_status() {
        return _status;
    }

    public void set_status(Integer _status) {
        this._status = _status;
    }
}
