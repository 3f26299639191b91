/*
 * Mutable record of one ERP document setting: firm, document id and type, full and short names,
 * issue and receive warehouse codes and types, a type, last used document number, status, an
 * inbound document type and an id. Each field has a plain getter and setter with no checks; the
 * firm is a primitive int and every other field starts null.
 */
package si.garleno.domain;

import java.io.Serializable;

/**
 * Collect settings doc data.
 */
public class SettingsERPDoc implements Serializable {

  /**
   * Primitive, so it reads 0 until set, unlike the boxed fields below.
   */
  private int _firm;
  private String _erpDocIdd;
  private Integer _docType;
  private String _docName;
  private String _shortDocName;
  /**
   * The issue and receive warehouse codes and their types are four separate fields; setting a code
   * does not change its type.
   */
  private String _issueWarehouseCode;
  private String _receiveWarehouseCode;
  private Integer _type;
  /**
   * Nothing here advances this number; callers read it and write back whatever they assign.
   */
  private Integer _lastUsedDocumentNumber;
  private Integer _status;
  private Integer _issueWarehouseType;
  private Integer _receiveWarehouseType;
  /**
   * Separate from _docType and _type; each keeps its own value.
   */
  private Integer _inDocType;
  /**
   * Boxed, so it reads null until set; unboxing it into an int throws NullPointerException.
   */
  private Integer _id;

  public int get_firm() {
    return _firm;
  }

  public void set_firm(int param) {
    this._firm = param;
  }

  public String get_erpDocIdd() {
    return _erpDocIdd;
  }

  public void set_erpDocIdd(String param) {
    this._erpDocIdd = param;
  }

  public Integer get_docType() {
    return _docType;
  }

  public void set_docType(Integer param) {
    this._docType = param;
  }

  public String get_docName() {
    return _docName;
  }

  public void set_docName(String param) {
    this._docName = param;
  }

  public String get_shortDocName() {
    return _shortDocName;
  }

  public void set_shortDocName(String param) {
    this._shortDocName = param;
  }

  public String get_issueWarehouseCode() {
    return _issueWarehouseCode;
  }

  public void set_issueWarehouseCode(String param) {
    this._issueWarehouseCode = param;
  }

  public String get_receiveWarehouseCode() {
    return _receiveWarehouseCode;
  }

  public void set_receiveWarehouseCode(String param) {
    this._receiveWarehouseCode = param;
  }

  public Integer get_type() {
    return _type;
  }

  public void set_type(Integer param) {
    this._type = param;
  }

  public Integer get_lastUsedDocumentNumber() {
    return _lastUsedDocumentNumber;
  }

  public void set_lastUsedDocumentNumber(Integer param) {
    this._lastUsedDocumentNumber = param;
  }

  public Integer get_status() {
    return _status;
  }

  public void set_status(Integer param) {
    this._status = param;
  }

  public Integer get_issueWarehouseType() {
    return _issueWarehouseType;
  }

  public void set_issueWarehouseType(Integer param) {
    this._issueWarehouseType = param;
  }

  public Integer get_receiveWarehouseType() {
    return _receiveWarehouseType;
  }

  public void set_receiveWarehouseType(Integer param) {
    this._receiveWarehouseType = param;
  }

  public Integer get_inDocType() {
    return _inDocType;
  }

  public void set_inDocType(Integer param) {
    this._inDocType = param;
  }

  public Integer get_id() {
    return _id;
  }

  public void set_id(Integer param) {
    this._id = param;
  }

}
