/*
 * Serializable bean for one stock row. It holds three code/firm/type triples for a location, an
 * owner and an object, two BigDecimal amounts and a serial string. It also holds change and insert
 * timestamps, a user index, a status and a note. Setters store values as given and getters return
 * the stored references, with no validation or cross-field rules.
 */
package si.garleno.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class InvStock implements Serializable {

    /**
     * Each triple uses a String code with an int firm and an int type, the same shape as the
     * code/firm/type fields of InvInventory and InvBarCode.
     */
    private String _locCode;
    private int _locFirm;
    private int _locType;
    private String _ownCode;
    private int _ownFirm;
    private int _ownType;
    /**
     * Amounts are BigDecimal and null until set. Compare them with compareTo rather than equals,
     * because equals also compares scale: 1.0 and 1.00 are unequal by equals but compareTo returns
     * 0.
     */
    private BigDecimal _objectAmount1;
    private BigDecimal _objectAmount2;
    private String _objectSerial;
    /**
     * As with the other int fields, an unset value reads as 0, which can't be told apart from an
     * explicit 0.
     */
    private int _mWrite1;
    /**
     * Both timestamps are mutable Date objects returned as stored, so changing a returned Date
     * changes this row.
     */
    private Date _changeDateTime;
    private String _objectCode;
    private int _objectFirm;
    private int _objectType;
    private Date _insertDateTime;
    private int _userIdx;
    private int _status;
    private String _note;

    public String get_locCode() {
        return _locCode;
    }

    public void set_locCode(String _locCode) {
        this._locCode = _locCode;
    }

    public int get_locFirm() {
        return _locFirm;
    }

    public void set_locFirm(int _locFirm) {
        this._locFirm = _locFirm;
    }

    public int get_locType() {
        return _locType;
    }

    public void set_locType(int _locType) {
        this._locType = _locType;
    }

    public String get_ownCode() {
        return _ownCode;
    }

    public void set_ownCode(String _ownCode) {
        this._ownCode = _ownCode;
    }

    public int get_ownFirm() {
        return _ownFirm;
    }

    public void set_ownFirm(int _ownFirm) {
        this._ownFirm = _ownFirm;
    }

    public int get_ownType() {
        return _ownType;
    }

    public void set_ownType(int _ownType) {
        this._ownType = _ownType;
    }

    /**
     * The getter returns the stored BigDecimal itself; BigDecimal is immutable, so callers can't
     * change this row through it.
     */
    public BigDecimal get_objectAmount1() {
        return _objectAmount1;
    }

    public void set_objectAmount1(BigDecimal _objectAmount1) {
        this._objectAmount1 = _objectAmount1;
    }

    public BigDecimal get_objectAmount2() {
        return _objectAmount2;
    }

    public void set_objectAmount2(BigDecimal _objectAmount2) {
        this._objectAmount2 = _objectAmount2;
    }

    public String get_objectSerial() {
        return _objectSerial;
    }

    public void set_objectSerial(String _objectSerial) {
        this._objectSerial = _objectSerial;
    }

    public int get_mWrite1() {
        return _mWrite1;
    }

    public void set_mWrite1(int _mWrite1) {
        this._mWrite1 = _mWrite1;
    }

    public Date get_changeDateTime() {
        return _changeDateTime;
    }

    public void set_changeDateTime(Date _changeDateTime) {
        this._changeDateTime = _changeDateTime;
    }

    public String get_objectCode() {
        return _objectCode;
    }

    public void set_objectCode(String _objectCode) {
        this._objectCode = _objectCode;
    }

    public int get_objectFirm() {
        return _objectFirm;
    }

    public void set_objectFirm(int _objectFirm) {
        this._objectFirm = _objectFirm;
    }

    public int get_objectType() {
        return _objectType;
    }

    public void set_objectType(int _objectType) {
        this._objectType = _objectType;
    }

    public Date get_insertDateTime() {
        return _insertDateTime;
    }

    public void set_insertDateTime(Date _insertDateTime) {
        this._insertDateTime = _insertDateTime;
    }

    public int get_userIdx() {
        return _userIdx;
    }

    public void set_userIdx(int _userIdx) {
        this._userIdx = _userIdx;
    }

    public int get_status() {
        return _status;
    }

    public void set_status(int _status) {
        this._status = _status;
    }

    public String get_note() {
        return _note;
    }

    public void set_note(String _note) {
        this._note = _note;
    }
}
