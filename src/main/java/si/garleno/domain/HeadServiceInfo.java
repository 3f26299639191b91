/*
 * Carries one record's header data as a mutable Serializable bean: firm and document-type numbers,
 * a head string, people identified both by number and by text, free-text descriptions, contact
 * details, several dates and status codes. Every field starts null. Each field is read and written
 * only through its matching get_ and set_ pair, which store and return the given reference with no
 * checks or conversions. No serialVersionUID is declared, so the serialization id is computed from
 * the class's shape and changes whenever fields or members are edited.
 */
package si.garleno.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * Callers fill an instance through the setters after the implicit no-argument constructor; no
 * field is required, so any getter may return null.
 */
public class HeadServiceInfo implements Serializable{

    /**
     * All numeric fields here are boxed Integer, so each may be null; assigning a getter's result
     * to an int unboxes it and throws NullPointerException when the field is unset.
     */
    private Integer _firm;
    private Integer _docType;
    private String _head;

    /**
     * This numeric id and _users_OrderOpenedByEmployee are set independently, and no code here
     * keeps the number and the text in step; the same holds for _servicerID and _users_ServicerID.
     */
    private Integer _orderOpenedByEmployee;
    private Integer _servicerID;

    private String _workDescription;
    private String _planningWorkDescription;
    private String _scheduledNextSercviceDescription;
    /**
     * Service times are kept as plain strings; this class neither parses nor validates them, and
     * it does not check that the from value comes before the to value.
     */
    private String _serviceTimeFrom;
    private String _serviceTimeTo;

    /**
     * Address and contact strings are stored verbatim; empty and null are both accepted and stay
     * distinct.
     */
    private String _deliveryAdress;
    private String _location;
    private String _firstName;
    private String _lastName;
    private String _email;
    private String _phoneNo;
    private String _mobileNo;
    private String _contactAddress;
    private String _contactPostalCode;

    /**
     * Opening date and opening time are two separate Date objects; each java.util.Date holds a
     * full instant, and nothing here merges or compares them.
     */
    private Date _openingDate;
    private Date _openingTime;

    /**
     * The Date getters hand back the stored object itself, so calling setTime on a returned Date
     * changes this record too.
     */
    private Date _nextServiceDate;
    private Date _estimatedCompletionDate;
    private Date _activationDate;
    private Date _scheduledServiceDate;

    private Integer _warranty;
    private Integer _status;
    private String _users_OrderOpenedByEmployee;
    private String _users_ServicerID;

    private Integer _terminalProcessing;

    public String get_head() {
        return _head;
    }

    public void set_head(String _head) {
        this._head = _head;
    }

    public Integer get_firm() {
        return _firm;
    }

    public void set_firm(Integer _firm) {
        this._firm = _firm;
    }

    public Integer get_docType() {
        return _docType;
    }

    public void set_docType(Integer _docType) {
        this._docType = _docType;
    }

    public Integer get_orderOpenedByEmployee() {
        return _orderOpenedByEmployee;
    }

    public void set_orderOpenedByEmployee(Integer _orderOpenedByEmployee) {
        this._orderOpenedByEmployee = _orderOpenedByEmployee;
    }

    public Integer get_servicerID() {
        return _servicerID;
    }

    public void set_servicerID(Integer _servicerID) {
        this._servicerID = _servicerID;
    }

    public String get_workDescription() {
        return _workDescription;
    }

    public void set_workDescription(String _workDescription) {
        this._workDescription = _workDescription;
    }

    public String get_planningWorkDescription() {
        return _planningWorkDescription;
    }

    public void set_planningWorkDescription(String _planningWorkDescription) {
        this._planningWorkDescription = _planningWorkDescription;
    }

    public String get_scheduledNextSercviceDescription() {
        return _scheduledNextSercviceDescription;
    }

    public void set_scheduledNextSercviceDescription(String _scheduledNextSercviceDescription) {
        this._scheduledNextSercviceDescription = _scheduledNextSercviceDescription;
    }

    public String get_deliveryAdress() {
        return _deliveryAdress;
    }

    public void set_deliveryAdress(String _deliveryAdress) {
        this._deliveryAdress = _deliveryAdress;
    }

    public String get_location() {
        return _location;
    }

    public void set_location(String _location) {
        this._location = _location;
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

    public String get_email() {
        return _email;
    }

    public void set_email(String _email) {
        this._email = _email;
    }

    public String get_phoneNo() {
        return _phoneNo;
    }

    public void set_phoneNo(String _phoneNo) {
        this._phoneNo = _phoneNo;
    }

    public String get_mobileNo() {
        return _mobileNo;
    }

    public void set_mobileNo(String _mobileNo) {
        this._mobileNo = _mobileNo;
    }

    public String get_contactAddress() {
        return _contactAddress;
    }

    public void set_contactAddress(String _contactAddress) {
        this._contactAddress = _contactAddress;
    }

    public String get_contactPostalCode() {
        return _contactPostalCode;
    }

    public void set_contactPostalCode(String _contactPostalCode) {
        this._contactPostalCode = _contactPostalCode;
    }

    public Date get_openingDate() {
        return _openingDate;
    }

    public void set_openingDate(Date _openingDate) {
        this._openingDate = _openingDate;
    }

    public Date get_openingTime() {
        return _openingTime;
    }

    public void set_openingTime(Date _openingTime) {
        this._openingTime = _openingTime;
    }

    public Date get_nextServiceDate() {
        return _nextServiceDate;
    }

    public void set_nextServiceDate(Date _nextServiceDate) {
        this._nextServiceDate = _nextServiceDate;
    }

    public Date get_estimatedCompletionDate() {
        return _estimatedCompletionDate;
    }

    public void set_estimatedCompletionDate(Date _estimatedCompletionDate) {
        this._estimatedCompletionDate = _estimatedCompletionDate;
    }

    public Date get_activationDate() {
        return _activationDate;
    }

    public void set_activationDate(Date _activationDate) {
        this._activationDate = _activationDate;
    }

    public Date get_scheduledServiceDate() {
        return _scheduledServiceDate;
    }

    public void set_scheduledServiceDate(Date _scheduledServiceDate) {
        this._scheduledServiceDate = _scheduledServiceDate;
    }

    /**
     * Warranty and status are raw Integer codes; the setters accept any value, including null,
     * without range checks.
     */
    public Integer get_warranty() {
        return _warranty;
    }

    public void set_warranty(Integer _warranty) {
        this._warranty = _warranty;
    }

    public Integer get_status() {
        return _status;
    }

    public void set_status(Integer _status) {
        this._status = _status;
    }

    public String get_users_OrderOpenedByEmployee() {
        return _users_OrderOpenedByEmployee;
    }

    public void set_users_OrderOpenedByEmployee(String _users_OrderOpenedByEmployee) {
        this._users_OrderOpenedByEmployee = _users_OrderOpenedByEmployee;
    }

    public String get_users_ServicerID() {
        return _users_ServicerID;
    }

    public void set_users_ServicerID(String _users_ServicerID) {
        this._users_ServicerID = _users_ServicerID;
    }

    public String get_serviceTimeFrom() {
        return _serviceTimeFrom;
    }

    public void set_serviceTimeFrom(String _serviceTimeFrom) {
        this._serviceTimeFrom = _serviceTimeFrom;
    }

    public String get_serviceTimeTo() {
        return _serviceTimeTo;
    }

    public void set_serviceTimeTo(String _serviceTimeTo) {
        this._serviceTimeTo = _serviceTimeTo;
    }

    public Integer get_terminalProcessing() {
        return _terminalProcessing;
    }

    public void set_terminalProcessing(Integer _terminalProcessing) {
        this._terminalProcessing = _terminalProcessing;
    }
}
