/*
 * Serializable mutable context for a document and the person working on it: firm, document type,
 * ERP document id and title, user and terminal numbers and names, an ERP id, an optional lookup
 * override and an optional warehouse. Every field is read and written by plain getters and setters
 * with no checks.
 */
package si.garleno.domain;

import java.io.Serializable;

public class DocInfo implements Serializable {
    /**
     * The int fields default to 0 when never set, so 0 cannot be told apart from an unset value.
     */
    private int _firm;
    private int _docType;
    private String _erpDocIdd;
    private String _docTitle;
    private int _dt2Idd;
    private int _userIdx;
    private int _terminalIdx;
    private String _userName;
    private int _ERPId;

    /**
     * Integer rather than int, so null marks that no override was set; callers unboxing it must
     * check for null first.
     */
    private Integer _overrideProductDetailLookup;
    private Warehouse _warehouseForViewStock; //filtracija stokov po skladiscu

    public Warehouse get_warehouseForViewStock() {
        return _warehouseForViewStock;
    }

    public void set_warehouseForViewStock(Warehouse _warehouseForViewStock) {
        this._warehouseForViewStock = _warehouseForViewStock;
    }

    public Integer get_overrideProductDetailLookup() {
        return _overrideProductDetailLookup;
    }

    public void set_overrideProductDetailLookup(Integer _overrideProductDetailLookup) {
        this._overrideProductDetailLookup = _overrideProductDetailLookup;
    }

    /**
     * Unlike the int numbers, the terminal and user names are Strings and stay null until set.
     */
    private String _terminalName;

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

    public String get_erpDocIdd() {
        return _erpDocIdd;
    }

    public void set_erpDocIdd(String _erpDocIdd) {
        this._erpDocIdd = _erpDocIdd;
    }

    public String get_docTitle() {
        return _docTitle;
    }

    public void set_docTitle(String _docTitle) {
        this._docTitle = _docTitle;
    }

    public int get_dt2Idd() {
        return _dt2Idd;
    }

    public void set_dt2Idd(int _dt2Idd) {
        this._dt2Idd = _dt2Idd;
    }

    public int get_userIdx() {
        return _userIdx;
    }

    public void set_userIdx(int _userIdx) {
        this._userIdx = _userIdx;
    }

    public int get_terminalIdx() {
        return _terminalIdx;
    }

    public void set_terminalIdx(int _terminalIdx) {
        this._terminalIdx = _terminalIdx;
    }

    public String get_userName() {
        return _userName;
    }

    public void set_userName(String _userName) {
        this._userName = _userName;
    }

    public String get_terminalName() {
        return _terminalName;
    }

    public void set_terminalName(String _terminalName) {
        this._terminalName = _terminalName;
    }

    public int get_ERPId() {
        return _ERPId;
    }

    /**
     * The parameter is named _ERP but it sets _ERPId, the value get_ERPId returns.
     */
    public void set_ERPId(int _ERP) {
        this._ERPId = _ERP;
    }
}
