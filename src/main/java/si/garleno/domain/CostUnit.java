/*
 * Serializable record of a cost unit with code, firm, name, start and end dates, an ERP code and
 * int isNew and status values, reached through plain getters and setters.
 */
package si.garleno.domain;

import java.io.Serializable;
import java.util.Date;

public class CostUnit implements Serializable {
	private String _code;
	private int _firm;
	private String _name;
	/**
	 * Nothing checks that _dateStart comes before _dateEnd, and either one may be null.
	 */
	private Date _dateStart;
	private Date _dateEnd;
	private String _erpCode;
	/**
	 * An int, not a boolean, so any value is accepted; it, _firm and _status all default to 0.
	 */
	private int _isNew;
	private int _status;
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
	public String get_name() {
		return _name;
	}
	public void set_name(String _name) {
		this._name = _name;
	}
	public Date get_dateStart() {
		return _dateStart;
	}
	public void set_dateStart(Date _dateStart) {
		this._dateStart = _dateStart;
	}
	public Date get_dateEnd() {
		return _dateEnd;
	}
	public void set_dateEnd(Date _dateEnd) {
		this._dateEnd = _dateEnd;
	}
	public String get_erpCode() {
		return _erpCode;
	}
	public void set_erpCode(String _erpCode) {
		this._erpCode = _erpCode;
	}
	public int get_isNew() {
		return _isNew;
	}
	public void set_isNew(int _isNew) {
		this._isNew = _isNew;
	}
	public int get_status() {
		return _status;
	}
	public void set_status(int _status) {
		this._status = _status;
	} 
}
