/*
 * Holds one typed value attached to a contact: the code, firm, type and contact id key shared with
 * CustomerContact, an info id, an int info type and the value text, plus the same change-tracking
 * fields. CustomerContact keeps a list of these entries.
 */
package si.garleno.domain;

import java.util.Date;

public class CustomerContactInfo {

    private String _code;
    private int _firm;
    private int _type;

    /**
     * _contactId repeats the field of the same name on CustomerContact; nothing here checks that
     * the two agree.
     */
    private int _contactId;
    private int _infoId;
    /**
     * _infoType is a bare int and _infoValue is always stored as text, so nothing in this class
     * ties a type to a value format.
     */
    private int _infoType;
    private String _infoValue;
    private int _inputType;
    /**
     * The getter returns the stored Date object itself rather than a copy.
     */
    private Date _changeDt;
    private int _isDeleted;
    private int _isNew;

    private boolean _isProcessed;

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

    public int get_infoId() {
        return _infoId;
    }

    public void set_infoId(int _infoId) {
        this._infoId = _infoId;
    }

    public int get_contactId() {
        return _contactId;
    }

    public void set_contactId(int _contactId) {
        this._contactId = _contactId;
    }

    public int get_infoType() {
        return _infoType;
    }

    public void set_infoType(int _infoType) {
        this._infoType = _infoType;
    }

    public String get_infoValue() {
        return _infoValue;
    }

    public void set_infoValue(String _infoValue) {
        this._infoValue = _infoValue;
    }

    public boolean is_isProcessed() {
        return _isProcessed;
    }

    public void set_isProcessed(boolean _isProcessed) {
        this._isProcessed = _isProcessed;
    }

    public int get_inputType() {
        return _inputType;
    }

    public void set_inputType(int _inputType) {
        this._inputType = _inputType;
    }

    public int get_isNew() {
        return _isNew;
    }

    public void set_isNew(int _isNew) {
        this._isNew = _isNew;
    }

    public int get_isDeleted() {
        return _isDeleted;
    }

    public void set_isDeleted(int _isDeleted) {
        this._isDeleted = _isDeleted;
    }

    public Date get_changeDt() {
        return _changeDt;
    }

    public void set_changeDt(Date _changeDt) {
        this._changeDt = _changeDt;
    }
}
