/*
 * Plain serializable data holder for one stock record, with no behaviour beyond field access.
 * Location, owner, object and micro-location are each described by a code, a firm and a type. The
 * object also carries two amount and unit pairs, a serial, timestamps, four BigInteger values, a
 * status and a note. StockInfo and StockProductPair hold instances, and StockInfo presets the
 * first amount to zero.
 */
package si.garleno.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

public class Stock implements Serializable {

    /**
     * Primitive, so an unset record reads 0 rather than null; the other numeric ids are boxed
     * Integers and read null until they are set.
     */
    private int _sIdd;

    /**
     * The location is identified by this code together with the firm and type below; nothing here
     * checks that all three are set together.
     */
    private String _locCode;

    private Integer _locFirm;

    private Integer _locType;

    /**
     * The owner uses the same code, firm and type layout as the location.
     */
    private String _ownCode;

    private Integer _ownFirm;

    private Integer _ownType;

    /**
     * The object uses the same code, firm and type layout; its amounts and units follow.
     */
    private String _objectCode;

    private Integer _objectFirm;

    private Integer _objectType;

    /**
     * Quantity paired with the unit in the next field. It is null until set, except where
     * StockInfo presets it to BigDecimal.ZERO.
     */
    private BigDecimal _objectAmount1;

    private Integer _objectUnit1;

    /**
     * A second quantity with its own unit, independent of the first pair and never preset, so it
     * can be null where the first is zero.
     */
    private BigDecimal _objectAmount2;

    private Integer _objectUnit2;

    /**
     * The micro-location repeats the location layout, declared in type, code, firm order.
     */
    private Integer _microLocType;

    private String _microLocCode;

    private Integer _microLocFirm;

    private Integer _sub_Type;

    /**
     * Boxed like the next two ids, so each reads null when never assigned.
     */
    private Integer _tIdd;

    private Integer _tL_Idd;

    private Integer _userIdx;

    private String _objectSerial;

    /**
     * Date is mutable, and the accessors below pass the same reference in and out, so changing a
     * Date after setting or getting it changes this record too.
     */
    private Date _insertDateTime;

    private Date _objectDateTime;

    /**
     * Arbitrary-precision integers; like every object-typed field here they stay null until a
     * setter runs.
     */
    private BigInteger _mRead1;

    private BigInteger _mRead2;

    private BigInteger _mWrite1;

    private BigInteger _mWrite2;

    /**
     * Primitive int, so it reads 0 until set; this class gives no meaning to any value.
     */
    private int _status;

    private Date _changeDateTime;

    /**
     * Only a code is kept for the source micro-location, with no matching firm or type.
     */
    private String _sourceMicroLocCode;

    private Integer _settIdd;

    /**
     * Typed Object, so any value fits and readers must cast. Serializing a Stock throws
     * NotSerializableException if this holds an object that is not serializable.
     */
    private Object _change;

    private String _note;

    /**
     * Primitive, so it defaults to 0 rather than null.
     */
    private int _packQty;

    private Integer _erpSIdd;

    public int get_sIdd() {
        return _sIdd;
    }

    public void set_sIdd(int _sIdd) {
        this._sIdd = _sIdd;
    }

    public String get_locCode() {
        return _locCode;
    }

    public void set_locCode(String _locCode) {
        this._locCode = _locCode;
    }

    public Integer get_locFirm() {
        return _locFirm;
    }

    public void set_locFirm(Integer _locFirm) {
        this._locFirm = _locFirm;
    }

    public Integer get_locType() {
        return _locType;
    }

    public void set_locType(Integer _locType) {
        this._locType = _locType;
    }

    public String get_ownCode() {
        return _ownCode;
    }

    public void set_ownCode(String _ownCode) {
        this._ownCode = _ownCode;
    }

    public Integer get_ownFirm() {
        return _ownFirm;
    }

    public void set_ownFirm(Integer _ownFirm) {
        this._ownFirm = _ownFirm;
    }

    public Integer get_ownType() {
        return _ownType;
    }

    public void set_ownType(Integer _ownType) {
        this._ownType = _ownType;
    }

    public String get_objectCode() {
        return _objectCode;
    }

    public void set_objectCode(String _objectCode) {
        this._objectCode = _objectCode;
    }

    public Integer get_objectFirm() {
        return _objectFirm;
    }

    public void set_objectFirm(Integer _objectFirm) {
        this._objectFirm = _objectFirm;
    }

    public Integer get_objectType() {
        return _objectType;
    }

    public void set_objectType(Integer _objectType) {
        this._objectType = _objectType;
    }

    /**
     * Returns null when the amount was never set; arithmetic on the result needs a null check,
     * which StockInfo avoids by presetting zero.
     */
    public BigDecimal get_objectAmount1() {
        return _objectAmount1;
    }

    public void set_objectAmount1(BigDecimal _objectAmount1) {
        this._objectAmount1 = _objectAmount1;
    }

    public Integer get_objectUnit1() {
        return _objectUnit1;
    }

    public void set_objectUnit1(Integer _objectUnit1) {
        this._objectUnit1 = _objectUnit1;
    }

    public BigDecimal get_objectAmount2() {
        return _objectAmount2;
    }

    public void set_objectAmount2(BigDecimal _objectAmount2) {
        this._objectAmount2 = _objectAmount2;
    }

    public Integer get_objectUnit2() {
        return _objectUnit2;
    }

    public void set_objectUnit2(Integer _objectUnit2) {
        this._objectUnit2 = _objectUnit2;
    }

    public Integer get_microLocType() {
        return _microLocType;
    }

    public void set_microLocType(Integer _microLocType) {
        this._microLocType = _microLocType;
    }

    public String get_microLocCode() {
        return _microLocCode;
    }

    public void set_microLocCode(String _microLocCode) {
        this._microLocCode = _microLocCode;
    }

    public Integer get_microLocFirm() {
        return _microLocFirm;
    }

    public void set_microLocFirm(Integer _microLocFirm) {
        this._microLocFirm = _microLocFirm;
    }

    public Integer get_sub_Type() {
        return _sub_Type;
    }

    public void set_sub_Type(Integer _sub_Type) {
        this._sub_Type = _sub_Type;
    }

    public Integer get_tIdd() {
        return _tIdd;
    }

    public void set_tIdd(Integer _tIdd) {
        this._tIdd = _tIdd;
    }

    public Integer get_tL_Idd() {
        return _tL_Idd;
    }

    public void set_tL_Idd(Integer _tL_Idd) {
        this._tL_Idd = _tL_Idd;
    }

    public Integer get_userIdx() {
        return _userIdx;
    }

    public void set_userIdx(Integer _userIdx) {
        this._userIdx = _userIdx;
    }

    public String get_objectSerial() {
        return _objectSerial;
    }

    public void set_objectSerial(String _objectSerial) {
        this._objectSerial = _objectSerial;
    }

    /**
     * Returns the stored Date itself, so a caller that mutates it alters this record.
     */
    public Date get_insertDateTime() {
        return _insertDateTime;
    }

    /**
     * Stores the caller's Date itself, not a copy, so later changes to that Date show up here.
     */
    public void set_insertDateTime(Date _insertDateTime) {
        this._insertDateTime = _insertDateTime;
    }

    public Date get_objectDateTime() {
        return _objectDateTime;
    }

    public void set_objectDateTime(Date _objectDateTime) {
        this._objectDateTime = _objectDateTime;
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

    public int get_status() {
        return _status;
    }

    public void set_status(int _status) {
        this._status = _status;
    }

    public Date get_changeDateTime() {
        return _changeDateTime;
    }

    public void set_changeDateTime(Date _changeDateTime) {
        this._changeDateTime = _changeDateTime;
    }

    public String get_sourceMicroLocCode() {
        return _sourceMicroLocCode;
    }

    public void set_sourceMicroLocCode(String _sourceMicroLocCode) {
        this._sourceMicroLocCode = _sourceMicroLocCode;
    }

    public Integer get_settIdd() {
        return _settIdd;
    }

    public void set_settIdd(Integer _settIdd) {
        this._settIdd = _settIdd;
    }

    /**
     * Returns the stored value unchanged; its runtime type is whatever was last set.
     */
    public Object get_change() {
        return _change;
    }

    public void set_change(Object _change) {
        this._change = _change;
    }

    public String get_note() {
        return _note;
    }

    public void set_note(String _note) {
        this._note = _note;
    }

    public int get_packQty() {
        return _packQty;
    }

    public void set_packQty(int _packQty) {
        this._packQty = _packQty;
    }

    public Integer get_erpSIdd() {
        return _erpSIdd;
    }

    public void set_erpSIdd(Integer _erpSIdd) {
        this._erpSIdd = _erpSIdd;
    }
}
