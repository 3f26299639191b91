/*
 * Mutable settings entry with one primitive int key and a set of nullable Integer keys and scopes:
 * user, terminal, their groups, menu group, firm, type, document firm and type, template and
 * others, plus ERP document and variable codes held as strings. It ends with three values of
 * different types, an Integer, a String and a BigDecimal. Each field has a plain getter and setter
 * with no checks.
 */
package si.garleno.domain;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Settings entry.
 */
public class Settings implements Serializable {

  /**
   * The only primitive field, so it reads 0 until set while every other field reads null.
   */
  private int _settIdd;
  /**
   * Boxed Integer, as are the other index fields, so an unset scope stays null and unboxing it
   * into an int throws NullPointerException.
   */
  private Integer _userIdx;
  private Integer _terminalIdx;
  /**
   * Separate from _type below; each has its own accessors and setting one leaves the other
   * unchanged.
   */
  private Integer _sett_Type;
  private Integer _firm;
  private Integer _type;
  private String _code;
  private String _erpDocIdd;
  /**
   * Held as a String, like _erpDocIdd, not as a number, so values are compared as text.
   */
  private String _erpVarIdd;
  private Integer _userGroupIdx;
  private Integer _terminalGroupIdx;
  private Integer _menuGroupIdx;
  private Integer _subIdx;
  private Integer _dT2_Idd;
  /**
   * Separate from _firm and _type; the document firm and type are set on their own.
   */
  private Integer _doc_Firm;
  private Integer _doc_Type;
  private Integer _bDataIdx;
  private Integer _tL_Idd;
  private Integer _printTemplateIdd;
  /**
   * Nothing ties these three values together; a caller may set any, all or none of them.
   */
  private Integer _iValue;
  private String _cValue;
  private BigDecimal _fValue;

  public int get_settIdd() {
    return _settIdd;
  }

  public void set_settIdd(int param) {
    this._settIdd = param;
  }

  public Integer get_userIdx() {
    return _userIdx;
  }

  public void set_userIdx(Integer param) {
    this._userIdx = param;
  }


  public Integer get_terminalIdx() {
    return _terminalIdx;
  }

  public void set_terminalIdx(Integer param) {
    this._terminalIdx = param;
  }

  public Integer get_sett_Type() {
    return _sett_Type;
  }

  public void set_sett_Type(Integer param) {
    this._sett_Type = param;
  }

  public Integer get_firm() {
    return _firm;
  }

  public void set_firm(Integer param) {
    this._firm = param;
  }

  public Integer get_type() {
    return _type;
  }

  public void set_type(Integer param) {
    this._type = param;
  }

  public String get_code() {
    return _code;
  }

  public void set_code(String param) {
    this._code = param;
  }

  public String get_erpDocIdd() {
    return _erpDocIdd;
  }

  public void set_erpDocIdd(String param) {
    this._erpDocIdd = param;
  }

  public String get_erpVarIdd() {
    return _erpVarIdd;
  }

  public void set_erpVarIdd(String param) {
    this._erpVarIdd = param;
  }

  public Integer get_userGroupIdx() {
    return _userGroupIdx;
  }

  public void set_userGroupIdx(Integer param) {
    this._userGroupIdx = param;
  }

  public Integer get_terminalGroupIdx() {
    return _terminalGroupIdx;
  }

  public void set_terminalGroupIdx(Integer param) {
    this._terminalGroupIdx = param;
  }

  public Integer get_menuGroupIdx() {
    return _menuGroupIdx;
  }

  public void set_menuGroupIdx(Integer param) {
    this._menuGroupIdx = param;
  }

  public Integer get_subIdx() {
    return _subIdx;
  }

  public void set_subIdx(Integer param) {
    this._subIdx = param;
  }

  public Integer get_dT2_Idd() {
    return _dT2_Idd;
  }

  public void set_dT2_Idd(Integer param) {
    this._dT2_Idd = param;
  }

  public Integer get_doc_Firm() {
    return _doc_Firm;
  }

  public void set_doc_Firm(Integer param) {
    this._doc_Firm = param;
  }

  public Integer get_doc_Type() {
    return _doc_Type;
  }

  public void set_doc_Type(Integer param) {
    this._doc_Type = param;
  }

  public Integer get_bDataIdx() {
    return _bDataIdx;
  }

  public void set_bDataIdx(Integer param) {
    this._bDataIdx = param;
  }

  public Integer get_tL_Idd() {
    return _tL_Idd;
  }

  public void set_tL_Idd(Integer param) {
    this._tL_Idd = param;
  }

  public Integer get_printTemplateIdd() {
    return _printTemplateIdd;
  }

  public void set_printTemplateIdd(Integer param) {
    this._printTemplateIdd = param;
  }

  public Integer get_iValue() {
    return _iValue;
  }

  public void set_iValue(Integer param) {
    this._iValue = param;
  }

  public String get_cValue() {
    return _cValue;
  }

  public void set_cValue(String param) {
    this._cValue = param;
  }

  public BigDecimal get_fValue() {
    return _fValue;
  }

  public void set_fValue(BigDecimal param) {
    this._fValue = param;
  }
}
