/*
 * Represents one customer record: its identity (code, firm, type), address and contact text,
 * assortments, flags, credit figures, five discount levels and sales-clerk data. Identity is the
 * code, firm and type triple that isContainedInList uses to decide list membership, since equals
 * and hashCode are not overridden. Most accessors pass values straight through, but get_name_full
 * and the five discount getters replace null with "" and BigDecimal.ZERO. The no-argument
 * constructor starts code and name as empty strings, and every other field keeps its Java default
 * until a setter runs.
 */
package si.garleno.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

/**
 * Implements Serializable, so every non-transient field type, including Assortment, must itself be
 * serializable at runtime or writing a Customer throws NotSerializableException.
 */
public class Customer implements Serializable {
    private String _code;
    private String _name_full;
    private String _linkToUpper;
    private String _address;
    private String _city;
    private String _post;
    private String _taxNumber;
    private Assortment _defaultAssortment;
    private boolean _visited;
    private Assortment _mandatoryAssortment;
    private String _assortmentName;
    private boolean _blocked;
    private String _contactPerson;
    private String _phone;
    private String _email;
    private String _country;
    private int _status;
    private String _contract;
    private String _customField1;
    private String _customField2;
    private String _customField3;
    private String _customField4;
    private String _customField5;
    private String _defaultDeliveryCode;
    private String _defaultPaymentMethod;
    /**
     * _firm and _type are boxed and may be null; isContainedInList compares them with
     * Objects.equals, so two nulls count as a match.
     */
    private Integer _firm;
    private Integer _type;
    /**
     * _limit and _currentDebt stay null unless set, and unlike the discount fields their getters
     * have no zero fallback.
     */
    private BigDecimal _limit;
    private BigDecimal _currentDebt;
    /**
     * The five discount fields may be null; each getter returns BigDecimal.ZERO in that case, so
     * callers can do arithmetic on them without a null check.
     */
    private BigDecimal _discount;
    private BigDecimal _discount2;
    private BigDecimal _discount3;
    private BigDecimal _discount4;
    private BigDecimal _discount5;
    private String _note;
    /**
     * Read and written through get_systemPassword and set_systemPassword, whose names drop the
     * Used suffix.
     */
    private BigDecimal _systemPasswordUsed;
    private Integer _dueDuration;
    /**
     * _warehouse and _status are primitives and read as 0 when never set.
     */
    private int _warehouse;
    private boolean _buyer;
    private boolean _supplier;
    private String _salesClerkId;
    private String _salesClerkName;

    /**
     * Starts code and name as empty strings so that isContainedInList, which calls _code.equals,
     * works on a fresh instance; all other fields stay null, false or 0.
     */
    public Customer()
    {
        _code = "";
        _name_full = "";
    }

    /**
     * Stores both arguments as given; a null code here makes a later isContainedInList call throw
     * NullPointerException.
     */
    public Customer(String code, String naziv_polno)
    {
        _code = code;
        _name_full = naziv_polno;
    }

    public int get_warehouse() {
        return _warehouse;
    }

    public void set_warehouse(int _warehouse) {
        this._warehouse = _warehouse;
    }

    public Integer get_dueDuration() {
        return _dueDuration;
    }

    public void set_dueDuration(Integer due_duration) {
        this._dueDuration = due_duration;
    }

    public String get_code() {
        return _code;
    }

    public void set_code(String _code) {
        this._code = _code;
    }

    /**
     * Returns "" instead of null, so a name cleared with set_name_full(null) still reads as empty
     * text.
     */
    public String get_name_full() { return _name_full == null ? "" : _name_full; }

    public void set_name_full(String _name_full) {
        this._name_full = _name_full;
    }

    public Integer get_firm() {
        return _firm;
    }

    public void set_firm(Integer _firm) {
        this._firm = _firm;
    }

    public Integer get_type() {
        return _type;
    }

    public void set_type(Integer _type) {
        this._type = _type;
    }

    /**
     * Returns the raw _name_full, which, unlike get_name_full, can be null when the object is
     * turned into text.
     */
    @Override
    public String toString() {
        return _name_full;
    }

    /**
     * Linear scan that treats two customers as the same when code, firm and type all match,
     * ignoring name and every other field: code "100", firm 1, type null matches another "100", 1,
     * null but not "100", 1, 2. An empty list returns false and a null list throws
     * NullPointerException.
     */
    public boolean isContainedInList(List<Customer> customers)
    {
        for (Customer val: customers)
        {
            if (_code.equals(val.get_code())
             && Objects.equals(_firm, val.get_firm())
             && Objects.equals(_type, val.get_type())
               )
            {
                return true;
            }
        }

        return false;
    }

    public String get_linkToUpper() {
        return _linkToUpper;
    }

    public void set_linkToUpper(String _linkToUpper) {
        this._linkToUpper = _linkToUpper;
    }

    public String get_address() {
        return _address;
    }

    public void set_address(String _address) {
        this._address = _address;
    }

    public String get_city() {
        return _city;
    }

    public void set_city(String _city) {
        this._city = _city;
    }

    public String get_post() {
        return _post;
    }

    public void set_post(String _post) {
        this._post = _post;
    }

    public String get_taxNumber() {
        return _taxNumber;
    }

    public void set_taxNumber(String _taxNumber) {
        this._taxNumber = _taxNumber;
    }

    public Assortment get_defaultAssortment() {
        return _defaultAssortment;
    }

    public void set_defaultAssortment(Assortment _defaultAssortment) {
        this._defaultAssortment = _defaultAssortment;
    }

    public boolean is_visited() {
        return _visited;
    }

    /**
     * The parameter is named isOnRoute, but the value is stored as the visited flag that
     * is_visited returns.
     */
    public void set_visited(boolean isOnRoute) {
        this._visited = isOnRoute;
    }

    public String get_assortmentName() {
        return _assortmentName;
    }

    public void set_assortmentName(String _assortmentName) {
        this._assortmentName = _assortmentName;
    }

    public Assortment get_mandatoryAssortment() {
        return _mandatoryAssortment;
    }

    public void set_mandatoryAssortment(Assortment _mandatoryAssortment) {
        this._mandatoryAssortment = _mandatoryAssortment;
    }

    public boolean is_blocked() {
        return _blocked;
    }

    public void set_blocked(boolean _blocked) {
        this._blocked = _blocked;
    }

    public String get_contactPerson() {
        return _contactPerson;
    }

    public void set_contactPerson(String _contactPerson) {
        this._contactPerson = _contactPerson;
    }

    public String get_phone() {
        return _phone;
    }

    public void set_phone(String _phone) {
        this._phone = _phone;
    }

    public String get_email() {
        return _email;
    }

    public void set_email(String _email) {
        this._email = _email;
    }

    public String get_country() {
        return _country;
    }

    public void set_country(String _country) {
        this._country = _country;
    }

    public int get_status() {
        return _status;
    }

    public void set_status(int _status) {
        this._status = _status;
    }

    public String get_contract() {
        return _contract;
    }

    public void set_contract(String _contract) {
        this._contract = _contract;
    }

    public String get_customField1() {
        return _customField1;
    }

    public void set_customField1(String _customField1) {
        this._customField1 = _customField1;
    }

    public String get_customField2() {
        return _customField2;
    }

    public void set_customField2(String _customField2) {
        this._customField2 = _customField2;
    }

    public String get_customField3() {
        return _customField3;
    }

    public void set_customField3(String _customField3) {
        this._customField3 = _customField3;
    }

    public String get_customField4() {
        return _customField4;
    }

    public void set_customField4(String _customField4) {
        this._customField4 = _customField4;
    }

    public String get_customField5() {
        return _customField5;
    }

    public void set_customField5(String _customField5) {
        this._customField5 = _customField5;
    }

    public String get_defaultDeliveryCode() {
        return _defaultDeliveryCode;
    }

    public void set_defaultDeliveryCode(String _defaultDeliveryCode) {
        this._defaultDeliveryCode = _defaultDeliveryCode;
    }

    public String get_defaultPaymentMethod() {
        return _defaultPaymentMethod;
    }

    public void set_defaultPaymentMethod(String _defaultPaymentMethod) {
        this._defaultPaymentMethod = _defaultPaymentMethod;
    }

    public BigDecimal get_limit() {
        return _limit;
    }

    public void set_limit(BigDecimal _limit) {
        this._limit = _limit;
    }

    public BigDecimal get_currentDebt() {
        return _currentDebt;
    }

    public void set_currentDebt(BigDecimal _currentDebt) {
        this._currentDebt = _currentDebt;
    }

    public BigDecimal get_discount() { return _discount == null ? BigDecimal.ZERO : _discount; }

    public void set_discount(BigDecimal _discount) {
        this._discount = _discount;
    }

    public BigDecimal get_discount2() {
        return _discount2 == null ? BigDecimal.ZERO : _discount2;
    }

    public void set_discount2(BigDecimal _discount2) {
        this._discount2 = _discount2;
    }

    public BigDecimal get_discount3() {
        return _discount3 == null ? BigDecimal.ZERO : _discount3;
    }

    public void set_discount3(BigDecimal _discount3) {
        this._discount3 = _discount3;
    }

    public BigDecimal get_discount4() {
        return _discount4 == null ? BigDecimal.ZERO : _discount4;
    }

    public void set_discount4(BigDecimal _discount4) {
        this._discount4 = _discount4;
    }

    public BigDecimal get_discount5() {
        return _discount5 == null ? BigDecimal.ZERO : _discount5;
    }

    public void set_discount5(BigDecimal _discount5) {
        this._discount5 = _discount5;
    }



    public String get_note() {
        return _note;
    }

    public void set_note(String _note) {
        this._note = _note;
    }

    public BigDecimal get_systemPassword() {
        return _systemPasswordUsed;
    }

    public void set_systemPassword(BigDecimal systemPasswordUsed) {
        this._systemPasswordUsed = systemPasswordUsed;
    }

    public boolean is_buyer() {
        return _buyer;
    }

    public void set_buyer(boolean _buyer) {
        this._buyer = _buyer;
    }

    public boolean is_supplier() { return _supplier; }

    public void set_supplier(boolean _supplier) { this._supplier = _supplier; }

    public String get_salesClerkId() {
        return _salesClerkId;
    }

    public void set_salesClerkId(String _salesClerkId) {
        this._salesClerkId = _salesClerkId;
    }

    public String get_salesClerkName() {
        return _salesClerkName;
    }

    public void set_salesClerkName(String _salesClerkName) {
        this._salesClerkName = _salesClerkName;
    }

}
