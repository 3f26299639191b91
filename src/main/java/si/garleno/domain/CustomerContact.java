/*
 * Holds one contact person for a customer, together with the customer object it belongs to and a
 * list of CustomerContactInfo entries. It is keyed by the same code, firm and type fields that
 * Customer uses, plus a contact id. The customer reference and the info list are set separately
 * and are not derived from those key fields, so keeping them consistent is up to the caller. The
 * status fields _isNew and _isDeleted are plain ints, while _isProcessed is a boolean.
 */
package si.garleno.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class CustomerContact implements Serializable {

    /**
     * _code, _firm and _type are stored copies of the customer key and are never read from the
     * customer field.
     */
    private String _code;
    private int _firm;
    private int _type;
    private int _contactId;
    private String _phone;
    private String _fax;
    private String _email;
    private String _title;
    private String _contactFunction;
    private String _firstName;
    private String _lastName;
    private String _note;
    private String _department;
    /**
     * _inputType, _isDeleted and _isNew take any int without a range check, and default to 0.
     */
    private int _inputType;
    private String _erpId;
    /**
     * The getter returns the stored Date object itself, so changing that object changes this
     * contact too.
     */
    private Date _changeDt;
    private int _isDeleted;
    private int _isNew;

    /**
     * The only boolean status field; its accessor is is_isProcessed.
     */
    private boolean _isProcessed;

    /**
     * The only field without a leading underscore; null until setCustomer is called.
     */
    private Customer customer;

    /**
     * Null until set_contactInfoList runs; the getter returns the same list object, so changes
     * made through it alter this contact.
     */
    private ArrayList<CustomerContactInfo> _contactInfoList;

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

    public int get_contactId() {
        return _contactId;
    }

    public void set_contactId(int _contactId) {
        this._contactId = _contactId;
    }

    public String get_phone() {
        return _phone;
    }

    public void set_phone(String _phone) {
        this._phone = _phone;
    }

    public String get_fax() {
        return _fax;
    }

    public void set_fax(String _fax) {
        this._fax = _fax;
    }

    public String get_email() {
        return _email;
    }

    public void set_email(String _email) {
        this._email = _email;
    }

    public String get_title() {
        return _title;
    }

    public void set_title(String _title) {
        this._title = _title;
    }

    public String get_contactFunction() {
        return _contactFunction;
    }

    public void set_contactFunction(String _contactFunction) {
        this._contactFunction = _contactFunction;
    }

    public String get_firstName() {
        return _firstName;
    }

    public void set_firstName(String _firstName) {
        this._firstName = _firstName;
    }

    public String get_lastName() {
        return _lastName;
    }

    public void set_lastName(String _lastName) {
        this._lastName = _lastName;
    }

    public String get_note() {
        return _note;
    }

    public void set_note(String _note) {
        this._note = _note;
    }

    public String get_department() {
        return _department;
    }

    public void set_department(String department) {
        this._department = department;
    }

    public String get_erpId() {
        return _erpId;
    }

    public void set_erpId(String _erpId) {
        this._erpId = _erpId;
    }

    public boolean is_isProcessed() {
        return _isProcessed;
    }

    public void set_isProcessed(boolean isProcessed) {
        this._isProcessed = isProcessed;
    }

    public int get_inputType() {
        return _inputType;
    }

    public void set_inputType(int _inputType) {
        this._inputType = _inputType;
    }

    public Date get_changeDt() {
        return _changeDt;
    }

    public void set_changeDt(Date _changeDt) {
        this._changeDt = _changeDt;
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

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public ArrayList<CustomerContactInfo> get_contactInfoList() {
        return _contactInfoList;
    }

    public void set_contactInfoList(ArrayList<CustomerContactInfo> _contactInfoList) {
        this._contactInfoList = _contactInfoList;
    }
}
