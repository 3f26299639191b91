/*
 * Holds one menu entry as a serializable value: title, display order, owning user index and name,
 * document type, firm and two identifier fields. All of these are set through plain setters with
 * no checks, and the entry's string form is just the title.
 */
package si.garleno.domain;

import java.io.Serializable;

public class MyMenu implements Serializable
{


    private int _menuIdx;
    private String _menuTitle;
    private int _menuOrder;
    private int _userIdx;
    private int _docType;
    private String _erpDocIdd;
    private int _firm;
    private int _dt2Idd;
    private String _userName;

    /**
     * Leaves every field at its language default, 0 for the ints and null for the strings.
     */
    public MyMenu()
    {
        super();
    }

    /**
     * Sets only title and document type; index, order, user, firm and the identifier fields stay 0
     * or null until their setters run.
     */
    public MyMenu(String aMenuTitle, int aDocType) {
        _menuTitle=aMenuTitle;
        _docType=aDocType;
    }

    public int get_menuIdx() {
        return _menuIdx;
    }

    public void set_menuIdx(int _menuIdx) {
        this._menuIdx = _menuIdx;
    }

    public String get_menuTitle() {
        return _menuTitle;
    }

    public void set_menuTitle(String _menuTitle) {
        this._menuTitle = _menuTitle;
    }

    public int get_menuOrder() {
        return _menuOrder;
    }

    public void set_menuOrder(int _menuOrder) {
        this._menuOrder = _menuOrder;
    }

    public int get_userIdx() {
        return _userIdx;
    }

    public void set_userIdx(int _userIdx) {
        this._userIdx = _userIdx;
    }

    /**
     * Returns the title as is, so an entry with no title gives null rather than text.
     */
    @Override
    public String toString() {
        return _menuTitle;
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

    public int get_firm() {
        return _firm;
    }

    public void set_firm(int _firm) {
        this._firm = _firm;
    }

    public int get_dt2Idd() {
        return _dt2Idd;
    }

    public void set_dt2Idd(int _dt2Idd) {
        this._dt2Idd = _dt2Idd;
    }

    public String get_userName() {
        return _userName;
    }

    public void set_userName(String _userName) {
        this._userName = _userName;
    }
}
