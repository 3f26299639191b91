/*
 * Mutable, serializable holder for one ERP header record: four text parts, several identifiers, a
 * firm number, a status and two extra text values. Each value has its own get_/set_ pair with no
 * validation or derived state, so callers can fill the fields in any order.
 */
package si.garleno.domain;

import java.io.Serializable;

public class ErpHeads implements Serializable {
	
	private String _partD;
	private String _partC;
	private String _partB;
	private String _partA;
	/**
	 * A primitive int, so an unset value reads as 0 rather than null, and callers cannot tell "not
	 * set" from a real 0.
	 */
	private int _eHIdd;
	/**
	 * The Integer fields below stay null until set. Unboxing a null return into an int throws
	 * NullPointerException.
	 */
	private Integer _tIdd;
	private Integer _firm;
	private String _erpDocIdd;
	private Integer _status;
	private String _add1;
	private String _add2;
	private int _linkIdd;
	public String get_partD() {
		return _partD;
	}
	public void set_partD(String _partD) {
		this._partD = _partD;
	}
	public String get_partC() {
		return _partC;
	}
	public void set_partC(String _partC) {
		this._partC = _partC;
	}
	public String get_partB() {
		return _partB;
	}
	public void set_partB(String _partB) {
		this._partB = _partB;
	}
	public String get_partA() {
		return _partA;
	}
	public void set_partA(String _partA) {
		this._partA = _partA;
	}
	public int get_eHIdd() {
		return _eHIdd;
	}
	public void set_eHIdd(int _eHIdd) {
		this._eHIdd = _eHIdd;
	}
	public Integer get_tIdd() {
		return _tIdd;
	}
	public void set_tIdd(Integer _tIdd) {
		this._tIdd = _tIdd;
	}
	public Integer get_firm() {
		return _firm;
	}
	public void set_firm(Integer _firm) {
		this._firm = _firm;
	}
	public String get_erpDocIdd() {
		return _erpDocIdd;
	}
	public void set_erpDocIdd(String _erpDocIdd) {
		this._erpDocIdd = _erpDocIdd;
	}
	public Integer get_status() {
		return _status;
	}
	public void set_status(Integer _status) {
		this._status = _status;
	}
	public String get_add1() {
		return _add1;
	}
	public void set_add1(String _add1) {
		this._add1 = _add1;
	}
	public String get_add2() {
		return _add2;
	}
	public void set_add2(String _add2) {
		this._add2 = _add2;
	}
	public int get_linkIdd() {
		return _linkIdd;
	}
	public void set_linkIdd(int _linkIdd) {
		this._linkIdd = _linkIdd;
	}
	
}
