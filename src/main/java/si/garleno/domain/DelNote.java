/*
 * Serializable mutable record holding firm and document type numbers, head and delNote strings, a
 * user index, a link string, a text number, creation and last-change times, four BigInteger
 * values, a status and three bag strings. Each private field has a getter and setter that store
 * and return it unchanged, with no checks. Firm and document type are int and default to 0. Every
 * other field is an object type and stays null until set, so callers must handle null for them.
 */
package si.garleno.domain;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Date;

public class DelNote implements Serializable {

    private int _firm;
    private int _docType;
    private String _head;
    private String _delNote;
    /**
     * _tIdd, _userIdx, _txt and _status are Integer, not int, so unboxing a null from their
     * getters into an int throws NullPointerException.
     */
    private Integer _tIdd;
    private Integer _userIdx;
    private String _delNoteLink;
    private Integer _txt;
    /**
     * Both timestamps hold the Date reference passed to their setters, so later changes to that
     * Date object show through this record.
     */
    private Date _dTLastChange;
    private Date _dTCreation;
    /**
     * The four BigInteger fields have no range limit, and nothing here ties the read values to the
     * write values.
     */
    private BigInteger _mRead1;
    private BigInteger _mRead2;
    private BigInteger _mWrite1;
    private BigInteger _mWrite2;
    private Integer _status;
    /**
     * The three bag strings are independent; no format or length is enforced on them.
     */
    private String _bagSerial;
    private String _bagMark1;
    private String _bagMark2;

    public int get_firm() {
        return _firm;
    }

    public void set_firm(int _firm) {
        this._firm = _firm;
    }

    public int get_docType() {
        return _docType;
    }

    public void set_docType(int _docType) {
        this._docType = _docType;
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

    public Integer get_tIdd() {
        return _tIdd;
    }

    public void set_tIdd(Integer _tIdd) {
        this._tIdd = _tIdd;
    }

    public Integer get_userIdx() {
        return _userIdx;
    }

    public void set_userIdx(Integer _userIdx) {
        this._userIdx = _userIdx;
    }

    public String get_delNoteLink() {
        return _delNoteLink;
    }

    public void set_delNoteLink(String _delNoteLink) {
        this._delNoteLink = _delNoteLink;
    }

    public Integer get_txt() {
        return _txt;
    }

    public void set_txt(Integer _txt) {
        this._txt = _txt;
    }

    public Date get_dTLastChange() {
        return _dTLastChange;
    }

    public void set_dTLastChange(Date _dTLastChange) {
        this._dTLastChange = _dTLastChange;
    }

    public Date get_dTCreation() {
        return _dTCreation;
    }

    public void set_dTCreation(Date _dTCreation) {
        this._dTCreation = _dTCreation;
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

    public String get_bagSerial() {
        return _bagSerial;
    }

    public void set_bagSerial(String _bagSerial) {
        this._bagSerial = _bagSerial;
    }

    public String get_bagMark1() {
        return _bagMark1;
    }

    public void set_bagMark1(String _bagMark1) {
        this._bagMark1 = _bagMark1;
    }

    public String get_bagMark2() {
        return _bagMark2;
    }

    public void set_bagMark2(String _bagMark2) {
        this._bagMark2 = _bagMark2;
    }
}
