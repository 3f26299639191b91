/*
 * Mutable record of one serviced device: its code, name, unit and serial number, the supplier,
 * customer and guarantor, its location, sale data, warranty and service dates, vehicle details, a
 * counter and mileage, travel time and costs, who inserted and modified it and when, contact and
 * location codes, and two missing-data flags. Every field has a plain getter and setter with no
 * checks and no links between fields. Reference fields start null and the two boolean flags start
 * false.
 */
package si.garleno.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Collect service device data.
 */
public class ServiceDevice implements Serializable {

  private String _code;
  private String _nameFull;
  /**
   * Held as a nullable Integer, not a boolean, so any whole number or null can be stored; this
   * class gives no meaning to the values.
   */
  private Integer _isActive;
  private String _unit;
  /**
   * Set independently of _code; no setter here keeps the two in step.
   */
  private String _serialNumber;
  private String _typeOfService;
  /**
   * The supplier, customer and guarantor codes are separate from the matching full-name fields
   * further down; changing a code leaves its name as it was.
   */
  private String _supplierCode;
  private String _customerCode;
  private String _guarantorCode;
  private String _location;
  /**
   * The Date getters hand out the stored object itself, so a caller that mutates a returned Date
   * changes this device's value as well.
   */
  private Date _saleDt;
  private String _saleHead;
  private Date _warrantyExpirationDt;
  private Date _lastServiceDt;
  /**
   * Not derived from _lastServiceDt or _estimatedNextService; each date is whatever a caller last
   * set.
   */
  private Date _nextServiceDt;
  private String _vehicleType;
  private String _vehicleBrand;
  private String _vehicleModel;
  /**
   * Held as text, so no range or format check applies; callers parse it if they need a number.
   */
  private String _manufacturingYear;
  /**
   * Nullable Integer, as is _milleage below; unboxing either into an int throws
   * NullPointerException while unset.
   */
  private Integer _counter;
  /**
   * Free text, kept apart from _nextServiceDt; nothing here converts between the two.
   */
  private String _estimatedNextService;
  private Integer _milleage;
  /**
   * The three BigDecimal amounts start null, so callers adding them must handle a missing value.
   */
  private BigDecimal _travelTime;
  private BigDecimal _costVisit;
  private BigDecimal _otherCosts;
  /**
   * Audit fields are only changed through their setters; nothing here stamps the time or user on a
   * change.
   */
  private String _insertedBy;
  private Date _insertedDt;
  private String _modifiedBy;
  private Date _modifiedDt;
  private String _contactTypeCode;
  private String _contactInTypeCode;
  private String _locationCode;
  /**
   * Filled separately from _supplierCode; a lookup elsewhere must keep code and name consistent.
   */
  private String _supplierNameFull;
  private String _customerNameFull;
  private String _guarantorNameFull;
  /**
   * Primitive booleans, so they read false until a caller sets them.
   */
  private boolean _missingServiceDeviceCode;
  private boolean _missingDataForServiceDevice;

  /**
   * Leaves every reference field null and both flags false.
   */
  public ServiceDevice() {
  }

  public String get_code() {
    return _code;
  }

  public void set_code(String _code) {
    this._code = _code;
  }

  public String get_nameFull() {
    return _nameFull;
  }

  public void set_nameFull(String _nameFull) {
    this._nameFull = _nameFull;
  }

  public Integer get_isActive() {
    return _isActive;
  }

  public void set_isActive(Integer _isActive) {
    this._isActive = _isActive;
  }

  public String get_unit() {
    return _unit;
  }

  public void set_unit(String _unit) {
    this._unit = _unit;
  }

  public String get_serialNumber() {
    return _serialNumber;
  }

  public void set_serialNumber(String _serialNumber) {
    this._serialNumber = _serialNumber;
  }

  public String get_typeOfService() {
    return _typeOfService;
  }

  public void set_typeOfService(String _typeOfService) {
    this._typeOfService = _typeOfService;
  }

  public String get_supplierCode() {
    return _supplierCode;
  }

  public void set_supplierCode(String _supplierCode) {
    this._supplierCode = _supplierCode;
  }

  public String get_customerCode() {
    return _customerCode;
  }

  public void set_customerCode(String _customerCode) {
    this._customerCode = _customerCode;
  }

  public String get_guarantorCode() {
    return _guarantorCode;
  }

  public void set_guarantorCode(String _guarantorCode) {
    this._guarantorCode = _guarantorCode;
  }

  public String get_location() {
    return _location;
  }

  public void set_location(String _location) {
    this._location = _location;
  }

  public Date get_saleDt() {
    return _saleDt;
  }

  public void set_saleDt(Date _saleDt) {
    this._saleDt = _saleDt;
  }

  public String get_saleHead() {
    return _saleHead;
  }

  public void set_saleHead(String _saleHead) {
    this._saleHead = _saleHead;
  }

  public Date get_warrantyExpirationDt() {
    return _warrantyExpirationDt;
  }

  public void set_warrantyExpirationDt(Date _warrantyExpirationDt) {
    this._warrantyExpirationDt = _warrantyExpirationDt;
  }

  public Date get_lastServiceDt() {
    return _lastServiceDt;
  }

  public void set_lastServiceDt(Date _lastServiceDt) {
    this._lastServiceDt = _lastServiceDt;
  }

  public Date get_nextServiceDt() {
    return _nextServiceDt;
  }

  public void set_nextServiceDt(Date _nextServiceDt) {
    this._nextServiceDt = _nextServiceDt;
  }

  public String get_vehicleType() {
    return _vehicleType;
  }

  public void set_vehicleType(String _vehicleType) {
    this._vehicleType = _vehicleType;
  }

  public String get_vehicleBrand() {
    return _vehicleBrand;
  }

  public void set_vehicleBrand(String _vehicleBrand) {
    this._vehicleBrand = _vehicleBrand;
  }

  public String get_vehicleModel() {
    return _vehicleModel;
  }

  public void set_vehicleModel(String _vehicleModel) {
    this._vehicleModel = _vehicleModel;
  }

  public String get_manufacturingYear() {
    return _manufacturingYear;
  }

  public void set_manufacturingYear(String _manufacturingYear) {
    this._manufacturingYear = _manufacturingYear;
  }

  public Integer get_counter() {
    return _counter;
  }

  public void set_counter(Integer _counter) {
    this._counter = _counter;
  }

  public String get_estimatedNextService() {
    return _estimatedNextService;
  }

  public void set_estimatedNextService(String _estimatedNextService) {
    this._estimatedNextService = _estimatedNextService;
  }

  public Integer get_milleage() {
    return _milleage;
  }

  public void set_milleage(Integer _milleage) {
    this._milleage = _milleage;
  }

  public BigDecimal get_travelTime() {
    return _travelTime;
  }

  public void set_travelTime(BigDecimal _travelTime) {
    this._travelTime = _travelTime;
  }

  public BigDecimal get_costVisit() {
    return _costVisit;
  }

  public void set_costVisit(BigDecimal _costVisit) {
    this._costVisit = _costVisit;
  }

  public BigDecimal get_otherCosts() {
    return _otherCosts;
  }

  public void set_otherCosts(BigDecimal _otherCosts) {
    this._otherCosts = _otherCosts;
  }

  public String get_insertedBy() {
    return _insertedBy;
  }

  public void set_insertedBy(String _insertedBy) {
    this._insertedBy = _insertedBy;
  }

  public Date get_insertedDt() {
    return _insertedDt;
  }

  public void set_insertedDt(Date _insertedDt) {
    this._insertedDt = _insertedDt;
  }

  public String get_modifiedBy() {
    return _modifiedBy;
  }

  public void set_modifiedBy(String _modifiedBy) {
    this._modifiedBy = _modifiedBy;
  }

  public Date get_modifiedDt() {
    return _modifiedDt;
  }

  public void set_modifiedDt(Date _modifiedDt) {
    this._modifiedDt = _modifiedDt;
  }

  public String get_contactTypeCode() {
    return _contactTypeCode;
  }

  public void set_contactTypeCode(String _contactTypeCode) {
    this._contactTypeCode = _contactTypeCode;
  }

  public String get_contactInTypeCode() {
    return _contactInTypeCode;
  }

  public void set_contactInTypeCode(String _contactInTypeCode) {
    this._contactInTypeCode = _contactInTypeCode;
  }

  public String get_locationCode() {
    return _locationCode;
  }

  public void set_locationCode(String _locationCode) {
    this._locationCode = _locationCode;
  }

  public String get_supplierNameFull() {
    return _supplierNameFull;
  }

  public void set_supplierNameFull(String _supplierNameFull) {
    this._supplierNameFull = _supplierNameFull;
  }

  public String get_customerNameFull() {
    return _customerNameFull;
  }

  public void set_customerNameFull(String _customerNameFull) {
    this._customerNameFull = _customerNameFull;
  }

  public String get_guarantorNameFull() {
    return _guarantorNameFull;
  }

  public void set_guarantorNameFull(String _guarantorNameFull) {
    this._guarantorNameFull = _guarantorNameFull;
  }

  public boolean is_missingServiceDeviceCode() {
    return _missingServiceDeviceCode;
  }

  public void set_missingServiceDeviceCode(boolean _missingServiceDeviceCode) {
    this._missingServiceDeviceCode = _missingServiceDeviceCode;
  }

  public boolean is_missingDataForServiceDevice() {
    return _missingDataForServiceDevice;
  }

  public void set_missingDataForServiceDevice(boolean _missingDataForServiceDevice) {
    this._missingDataForServiceDevice = _missingDataForServiceDevice;
  }

}
