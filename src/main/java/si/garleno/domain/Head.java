/*
 * Carries the fields of one document head as a mutable bean: firm, head and document type values,
 * dates, warehouse codes and types, customer and contact data, discounts, amounts, and ERP and
 * fiscal identifiers. Nearly every member is a getter and setter pair that stores or returns its
 * field as is, with no validation, copying or cross-field updates. The only derived values come
 * from get_sourceLocation and get_destinationLocation, which build fresh Location objects from the
 * warehouse fields, and from getPriceSumValues, which substitutes an empty PriceSumValues when
 * none is set.
 */
package si.garleno.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.List;

import si.garleno.fiscalhr.FiscalSchemaHR;
import si.garleno.fiscalsi.FiscalSchemaSI;

/**
 * Serializable without a declared serialVersionUID, and the warning about that is suppressed here;
 * the runtime then derives the ID from the class shape, so adding, removing or retyping any field
 * changes it and makes previously serialized Head instances fail to deserialize.
 */
@SuppressWarnings("serial")
public class Head implements Serializable {
    /**
     * Primitive int, so an unset firm reads as 0 rather than null; this same value is copied into
     * both Location objects built by get_sourceLocation and get_destinationLocation.
     */
    private int _firm;
	private String _head;
	/**
	 * Primitive like _firm, so it defaults to 0, whereas wrapper fields such as _type and _status
	 * start as null and throw NullPointerException if auto-unboxed before being set.
	 */
	private int _docType;
	private String _code;
	private Integer _type;
	private Integer _tIdd;
	private Integer _userIdx;
	private Integer _paymentMethod;
	private String _headLink;
	private Integer _txt;
	/**
	 * Date objects are mutable and every date field is stored and returned by reference, so a
	 * caller that changes a Date it passed in or got back changes this header as well.
	 */
	private Date _dTLastChange;
	private Date _dTLastPrint;
	private Date _dTCreation;
	private Date _dTAdv;
	private Date _dTAdd1;
	private Date _dTDueDuration;
	private BigInteger _mRead1;
	private BigInteger _mRead2;
	private BigInteger _mWrite1;
	private BigInteger _mWrite2;
	private String _addParam1;
	private String _addParam2;
	private String _addParam3;
	private Integer _status;
	/**
	 * _superDiscount and the other BigDecimal amounts and discounts start as null, and no getter
	 * substitutes zero, so arithmetic on them needs a null check first.
	 */
	private BigDecimal _superDiscount;
	private String _addParam4;
	/**
	 * The warehouse code and type pairs are the inputs to get_sourceLocation and
	 * get_destinationLocation; the warehouse name fields further down are separate and are not
	 * used when building those Location objects.
	 */
	private String _sourceWarehouseCode;
	/**
	 * Nullable; a null here becomes type -1 in the Location returned by get_sourceLocation.
	 */
	private Integer _sourceWarehouseType;
	private String _destinationWarehouseCode;
	private Integer _destinationWarehouseType;
	private String _notes;
	private String _internalNote;
	private Integer _printedDocType;
	private String _reference;
	private BigDecimal _amount1;
	private BigDecimal _amount2;
	private Integer _erpExport;
	private Integer _priorityOrder;
	private Integer _erpStatus;
	/**
	 * Separate from _headLink; each has its own setter and neither is derived from the other.
	 */
	private String _headLinkMobos;
	private String _deliveryName;
	private String _deliveryFullName;
	private String _contactPerson;
	private String _contactPersonPayer;
	/**
	 * Coordinates are kept as Strings, so no numeric parsing or range check happens here.
	 */
	private String _longitude;
	private String _latitude;
	private String _linkedCustomer1;
	private String _linkedCustomer2;
	private Integer _creditPolicyStatus;
	private String _reason;
	private String _reasonText;
	/**
	 * This Customer object is independent of _linkedCustomer1, _linkedCustomer2 and
	 * _customerDepartmentCode; setting one does not update the others.
	 */
	private Customer _customer;
	// additional combined properties
	private String _sourceWarehouseName;
	private String _destinationWarehouseName;
	/**
	 * Primitive ints, so both read as 0 until set.
	 */
	private int _nextErpId;
	private int _nextId;
	private String _erpDocIdd;
	/**
	 * Read through getPriceSumValues, which never returns null even when this field is null.
	 */
	private PriceSumValues priceSumValues;
    private BigDecimal _amountPaid;
    private BigDecimal _amountReturned;

    /**
     * A stored value only; it is not computed from priceSumValues, _amountPaid or _amountReturned,
     * so code that changes one of them must update this too.
     */
    private BigDecimal _sumPriceForPay;
    private String _deliveryNoteNumber;
    private String _cashRegisterHead;
    private String _customerOrderNumber;
    private String _paymentMethodName;
    /**
     * Two independent fiscal identifiers, one typed by the SI schema and one by the HR schema;
     * nothing here stops both from being set or requires either.
     */
    private FiscalSchemaSI.IdentifierType _fiscal_si_identifier;
    private FiscalSchemaHR.BrojRacunaType _fiscal_hr_identifier;
    
    /**
     * The list is stored and returned by reference, so changes made through the caller's list or
     * through the getter's result are seen by both.
     */
    private List<Product> _fixedAssetList;
    
    /**
     * The _costUnit string and _costUnitObject are separate fields; setting one leaves the other
     * as it was, so callers must keep them consistent.
     */
    private String _costUnit;
    private CostUnit _costUnitObject;
    private Integer _dt2_idd;
    private String _serviceDeliveryAddress;
    /**
     * As with _costUnit, the department Customer object and _customerDepartmentCode are not kept
     * in step by this class.
     */
    private Customer _customerDepartment;
    private String _customerDepartmentCode;

    private Date _serviceActivationDt;
    /**
     * Five independent discount slots; none is combined with _superDiscount or with the others
     * inside this class.
     */
    private BigDecimal _discount;
    private BigDecimal _discount2;
    private BigDecimal _discount3;
    private BigDecimal _discount4;
    private BigDecimal _discount5;
    
    private Date _scheduledServiceDate;
    
    /**
     * Held under the name _systemPasswordUsed but exposed through get_systemPassword and
     * set_systemPassword, so bean or reflection code that maps by property name sees
     * systemPassword, not systemPasswordUsed.
     */
    private BigDecimal _systemPasswordUsed;
    
    private String _email;
    private String _acDoc1;
    private String _systemPasswordReason;

	public int get_firm() {
		return _firm;
	}

	public void set_firm(int _firm) {
		this._firm = _firm;
	}

	public String get_head() {
		return _head;
	}

	public void set_head(String _head) {
		this._head = _head;
	}

	public int get_docType() {
		return _docType;
	}

	public void set_docType(int _docType) {
		this._docType = _docType;
	}

	public String get_code() {
		return _code;
	}

	public void set_code(String _code) {
		this._code = _code;
	}

	public Integer get_type() {
		return _type;
	}

	public void set_type(Integer _type) {
		this._type = _type;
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

	public Integer get_paymentMethod() {
		return _paymentMethod;
	}

	public void set_paymentMethod(Integer _paymentMethod) {
		this._paymentMethod = _paymentMethod;
	}

	public String get_headLink() {
		return _headLink;
	}

	public void set_headLink(String _headLink) {
		this._headLink = _headLink;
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

	public Date get_dTLastPrint() {
		return _dTLastPrint;
	}

	public void set_dTLastPrint(Date _dTLastPrint) {
		this._dTLastPrint = _dTLastPrint;
	}

	public Date get_dTCreation() {
		return _dTCreation;
	}

	public void set_dTCreation(Date _dTCreation) {
		this._dTCreation = _dTCreation;
	}

	public Date get_dTAdv() {
		return _dTAdv;
	}

	public void set_dTAdv(Date _dTAdv) {
		this._dTAdv = _dTAdv;
	}

	public Date get_dTAdd1() {
		return _dTAdd1;
	}

	public void set_dTAdd1(Date _dTAdd1) {
		this._dTAdd1 = _dTAdd1;
	}

	public Date get_dTDueDuration() {
		return _dTDueDuration;
	}

	public void set_dTDueDuration(Date _dTDueDuration) {
		this._dTDueDuration = _dTDueDuration;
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

	public String get_addParam1() {
		return _addParam1;
	}

	public void set_addParam1(String _addParam1) {
		this._addParam1 = _addParam1;
	}

	public String get_addParam2() {
		return _addParam2;
	}

	public void set_addParam2(String _addParam2) {
		this._addParam2 = _addParam2;
	}

	public String get_addParam3() {
		return _addParam3;
	}

	public void set_addParam3(String _addParam3) {
		this._addParam3 = _addParam3;
	}

	public Integer get_status() {
		return _status;
	}

	public void set_status(Integer _status) {
		this._status = _status;
	}

	public BigDecimal get_superDiscount() {
		return _superDiscount;
	}

	public void set_superDiscount(BigDecimal bigDecimal) {
		this._superDiscount = bigDecimal;
	}

	public String get_addParam4() {
		return _addParam4;
	}

	public void set_addParam4(String _addParam4) {
		this._addParam4 = _addParam4;
	}

	public String get_sourceWarehouseCode() {
		return _sourceWarehouseCode;
	}

	/**
	 * The parameter is named for a location, but the value becomes the source warehouse code that
	 * get_sourceLocation reads.
	 */
	public void set_sourceWarehouseCode(String _sourceLocationCode) {
		this._sourceWarehouseCode = _sourceLocationCode;
	}

	public Integer get_sourceWarehouseType() {
		return _sourceWarehouseType;
	}

	public void set_sourceWarehouseType(Integer _sourceLocationType) {
		this._sourceWarehouseType = _sourceLocationType;
	}

	public String get_destinationWarehouseCode() {
		return _destinationWarehouseCode;
	}

	public void set_destinationWarehouseCode(String _destinationLocationCode) {
		this._destinationWarehouseCode = _destinationLocationCode;
	}

	public Integer get_destinationWarehouseType() {
		return _destinationWarehouseType;
	}

	public void set_destinationWarehouseType(Integer _destinationLocationType) {
		this._destinationWarehouseType = _destinationLocationType;
	}

	public String get_notes() {
		return _notes;
	}

	public void set_notes(String _notes) {
		this._notes = _notes;
	}

	public String get_internalNote() {
		return _internalNote;
	}

	/**
	 * Writes only _internalNote; _notes is a separate field set through set_notes.
	 */
	public void set_internalNote(String _NOtes) {
		this._internalNote = _NOtes;
	}

	public Integer get_printedDocType() {
		return _printedDocType;
	}

	public void set_printedDocType(Integer _printedDocType) {
		this._printedDocType = _printedDocType;
	}

	public String get_reference() {
		return _reference;
	}

	public void set_reference(String _reference) {
		this._reference = _reference;
	}

	public BigDecimal get_amount1() {
		return _amount1;
	}

	public void set_amount1(BigDecimal _ammount1) {
		this._amount1 = _ammount1;
	}

	public BigDecimal get_amount2() {
		return _amount2;
	}

	public void set_amount2(BigDecimal _ammount2) {
		this._amount2 = _ammount2;
	}

	public Integer get_erpExport() {
		return _erpExport;
	}

	public void set_erpExport(Integer _eRPexport) {
		this._erpExport = _eRPexport;
	}

	public Integer get_priorityOrder() {
		return _priorityOrder;
	}

	public void set_priorityOrder(Integer _priorityOrder) {
		this._priorityOrder = _priorityOrder;
	}

	public Integer get_erpStatus() {
		return _erpStatus;
	}

	public void set_erpStatus(Integer _eRPStatus) {
		this._erpStatus = _eRPStatus;
	}

	public String get_headLinkMobos() {
		return _headLinkMobos;
	}

	public void set_headLinkMobos(String _headLinkMobos) {
		this._headLinkMobos = _headLinkMobos;
	}

	public String get_deliveryName() {
		return _deliveryName;
	}

	public void set_deliveryName(String _deliveryName) {
		this._deliveryName = _deliveryName;
	}

	public String get_deliveryFullName() {
		return _deliveryFullName;
	}

	public void set_deliveryFullName(String _deliveryFullName) {
		this._deliveryFullName = _deliveryFullName;
	}

	public String get_contactPerson() {
		return _contactPerson;
	}

	public void set_contactPerson(String _contactPerson) {
		this._contactPerson = _contactPerson;
	}

	public String get_contactPersonPayer() {
		return _contactPersonPayer;
	}

	public void set_contactPersonPayer(String _contactPersonPayer) {
		this._contactPersonPayer = _contactPersonPayer;
	}

	public String get_longitude() {
		return _longitude;
	}

	public void set_longitude(String _longitude) {
		this._longitude = _longitude;
	}

	public String get_latitude() {
		return _latitude;
	}

	public void set_latitude(String _latitude) {
		this._latitude = _latitude;
	}

	public String get_linkedCustomer1() {
		return _linkedCustomer1;
	}

	public void set_linkedCustomer1(String _linkedCustomer1) {
		this._linkedCustomer1 = _linkedCustomer1;
	}

	public String get_linkedCustomer2() {
		return _linkedCustomer2;
	}

	public void set_linkedCustomer2(String _linkedCustomer2) {
		this._linkedCustomer2 = _linkedCustomer2;
	}

	public Integer get_creditPolicyStatus() {
		return _creditPolicyStatus;
	}

	public void set_creditPolicyStatus(Integer _creditPolicyStatus) {
		this._creditPolicyStatus = _creditPolicyStatus;
	}

	public String get_reason() {
		return _reason;
	}

	public void set_reason(String _reason) {
		this._reason = _reason;
	}

	public String get_reasonText() {
		return _reasonText;
	}

	public void set_reasonText(String _reasonText) {
		this._reasonText = _reasonText;
	}

	public Customer get_customer() {
		return _customer;
	}

	public void set_customer(Customer _customer) {
		this._customer = _customer;
	}

	public String get_sourceWarehouseName() {
		return _sourceWarehouseName;
	}

	public void set_sourceWarehouseName(String _sourceLocationName) {
		this._sourceWarehouseName = _sourceLocationName;
	}

	public String get_destinationWarehouseName() {
		return _destinationWarehouseName;
	}

	public void set_destinationWarehouseName(String _destinationLocationName) {
		this._destinationWarehouseName = _destinationLocationName;
	}

	public int get_nextErpId() {
		return _nextErpId;
	}

	public void set_nextErpId(int _nextErpId) {
		this._nextErpId = _nextErpId;
	}

	public int get_nextId() {
		return _nextId;
	}

	public void set_nextId(int _nextId) {
		this._nextId = _nextId;
	}

	public String get_erpDocIdd() {
		return _erpDocIdd;
	}

	public void set_erpDocIdd(String _erpDocIdd) {
		this._erpDocIdd = _erpDocIdd;
	}
	
	/**
	 * Builds a new Location on every call from _sourceWarehouseCode, _firm and
	 * _sourceWarehouseType, mapping a null type to -1; for example code "A", firm 3 and a null
	 * type give a Location with code "A", firm 3 and type -1. Changes to the returned object are
	 * not written back to this header.
	 */
	public Location get_sourceLocation() {
		Location retLoc = new Location();
		retLoc.set_code(_sourceWarehouseCode);
		retLoc.set_firm(_firm);
		retLoc.set_type(_sourceWarehouseType != null ? _sourceWarehouseType.intValue() : -1);
		return retLoc;
	}

	/**
	 * Mirrors get_sourceLocation over the destination fields, with the same -1 for a null type and
	 * a fresh, detached Location on each call.
	 */
	public Location get_destinationLocation() {
		Location retLoc = new Location();
		retLoc.set_code(_destinationWarehouseCode);
		retLoc.set_firm(_firm);
		retLoc.set_type(_destinationWarehouseType != null ? _destinationWarehouseType.intValue() : -1);
		return retLoc;
	}

	public PriceSumValues getPriceSumValues() {
		// Returns a new empty PriceSumValues when the field is null without storing it, so each
		// such call yields a different object and edits to it are lost unless passed to
		// setPriceSumValues.
		return priceSumValues == null ? new PriceSumValues() : priceSumValues;
	}

	public void setPriceSumValues(PriceSumValues priceSumValues) {
		this.priceSumValues = priceSumValues;
	}

	public BigDecimal get_amountPaid() {
		return _amountPaid;
	}

	public void set_amountPaid(BigDecimal bigDecimal) {
		this._amountPaid = bigDecimal;
	}

	public BigDecimal get_amountReturned() {
		return _amountReturned;
	}

	public void set_amountReturned(BigDecimal bigDecimal) {
		this._amountReturned = bigDecimal;
	}

	public BigDecimal get_sumPriceForPay() {
		return _sumPriceForPay;
	}

	public void set_sumPriceForPay(BigDecimal bigDecimal) {
		this._sumPriceForPay = bigDecimal;
	}

	public String get_deliveryNoteNumber() {
		return _deliveryNoteNumber;
	}

	public void set_deliveryNoteNumber(String _deliveryNoteNumber) {
		this._deliveryNoteNumber = _deliveryNoteNumber;
	}

	public String get_cashRegisterHead() {
		return _cashRegisterHead;
	}

	public void set_cashRegisterHead(String _cashRegisterHead) {
		this._cashRegisterHead = _cashRegisterHead;
	}

	public String get_customerOrderNumber() {
		return _customerOrderNumber;
	}

	public void set_customerOrderNumber(String _customerOrderNumber) {
		this._customerOrderNumber = _customerOrderNumber;
	}

	public String get_paymentMethodName() {
		return _paymentMethodName;
	}

	public void set_paymentMethodName(String _paymentMethodName) {
		this._paymentMethodName = _paymentMethodName;
	}

	public FiscalSchemaSI.IdentifierType get_fiscal_si_identifier() {
		return _fiscal_si_identifier;
	}

	public void set_fiscal_si_identifier(FiscalSchemaSI.IdentifierType _fiscal_si_identifier) {
		this._fiscal_si_identifier = _fiscal_si_identifier;
	}

	public FiscalSchemaHR.BrojRacunaType get_fiscal_hr_identifier() {
		return _fiscal_hr_identifier;
	}

	public void set_fiscal_hr_identifier(FiscalSchemaHR.BrojRacunaType _fiscal_hr_identifier) {
		this._fiscal_hr_identifier = _fiscal_hr_identifier;
	}

	public List<Product> get_fixedAssetList() {
		return _fixedAssetList;
	}

	public void set_fixedAssetList(List<Product> _fixedAssetList) {
		this._fixedAssetList = _fixedAssetList;
	}

	public String get_costUnit() {
		return _costUnit;
	}

	public void set_costUnit(String _costUnit) {
		this._costUnit = _costUnit;
	}

	public CostUnit get_costUnitObject() {
		return _costUnitObject;
	}

	public void set_costUnitObject(CostUnit _costUnitObject) {
		this._costUnitObject = _costUnitObject;
	}

	public Integer get_dt2_idd() {
		return _dt2_idd;
	}

	public void set_dt2_idd(Integer _dt2_idd) {
		this._dt2_idd = _dt2_idd;
	}

	public String get_serviceDeliveryAddress() {
		return _serviceDeliveryAddress;
	}

	public void set_serviceDeliveryAddress(String _serviceDeliveryAddress) {
		this._serviceDeliveryAddress = _serviceDeliveryAddress;
	}

	public Customer get_customerDepartment() {
		return _customerDepartment;
	}

	public void set_customerDepartment(Customer _customerDepartment) {
		this._customerDepartment = _customerDepartment;
	}

	public String get_customerDepartmentCode() {
		return _customerDepartmentCode;
	}

	public void set_customerDepartmentCode(String _customerDepartmentCode) {
		this._customerDepartmentCode = _customerDepartmentCode;
	}

	public Date get_serviceActivationDt() {
		return _serviceActivationDt;
	}

	public void set_serviceActivationDt(Date _serviceActivationDt) {
		this._serviceActivationDt = _serviceActivationDt;
	}

	public BigDecimal get_discount() {
		return _discount;
	}

	public void set_discount(BigDecimal _discount) {
		this._discount = _discount;
	}

	public BigDecimal get_discount2() {
		return _discount2;
	}

	public void set_discount2(BigDecimal _discount2) {
		this._discount2 = _discount2;
	}

	public BigDecimal get_discount3() {
		return _discount3;
	}

	public void set_discount3(BigDecimal _discount3) {
		this._discount3 = _discount3;
	}

	public BigDecimal get_discount4() {
		return _discount4;
	}

	public void set_discount4(BigDecimal _discount4) {
		this._discount4 = _discount4;
	}

	public BigDecimal get_discount5() {
		return _discount5;
	}

	public void set_discount5(BigDecimal _discount5) {
		this._discount5 = _discount5;
	}

	public Date get_scheduledServiceDate() {
		return _scheduledServiceDate;
	}

	public void set_scheduledServiceDate(Date _scheduledServiceDate) {
		this._scheduledServiceDate = _scheduledServiceDate;
	}

	/**
	 * Pairs with set_systemPassword; both read and write the single _systemPasswordUsed field.
	 */
	public BigDecimal get_systemPassword() {
		return _systemPasswordUsed;
	}

	public void set_systemPassword(BigDecimal _systemPassword) {
		this._systemPasswordUsed = _systemPassword;
	}

	public String get_email() {
		return _email;
	}

	public void set_email(String value) {
		this._email = value;
	}

	public String get_acDoc1() {
		return _acDoc1;
	}

	public void set_acDoc1(String _acDoc1) {
		this._acDoc1 = _acDoc1;
	}

	/**
	 * A plain String, not tied by this class to the value held through set_systemPassword.
	 */
	public String get_systemPasswordReason() {
		return _systemPasswordReason;
	}

	public void set_systemPasswordReason(String _systemPasswordReason) {
		this._systemPasswordReason = _systemPasswordReason;
	}

}
