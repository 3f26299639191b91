/*
 * Carries one fiscal record for a document as a mutable Serializable bean: issue time, premise and
 * device codes, invoice number, the _zoi and _eor strings, a stored invoice payload and print
 * data. Every method only stores or returns its field, with no checks or derived values.
 */
package si.garleno.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * As in Head, no serialVersionUID is declared, so changing the fields breaks reading back earlier
 * serialized instances.
 */
@SuppressWarnings("serial")
public class HeadFiscalSi implements Serializable {
	/**
	 * _head, _firm and _docType repeat values that Head also carries; nothing in this class links
	 * the two objects, so callers must keep them matched.
	 */
	private String _head;
	private int _firm;
	private int _docType;
	/**
	 * Stored and returned by reference, so later changes to the passed Date show through here.
	 */
	private Date _issueDT;
	private String _businessPremise;
	private String _electronicDevice;
	private String _invoiceNumber;
	private String _zoi;
	private String _eor;
	/**
	 * Nullable Integer, so auto-unboxing an unset value throws NullPointerException.
	 */
	private Integer _subsequentSubmit;
	/**
	 * Kept as an opaque String; this class neither builds nor parses it.
	 */
	private String _invoiceJson;
	private String _printCode;
	private String _companyTaxNumber;
	private String _numberExtraString;
	
	public String get_head() {
		return _head;
	}
	
	public void set_head(String _head) {
		this._head = _head;
	}
	
	public int get_firm() {
		return _firm;
	}
	
	public void set_firm(int _firm) {
		this._firm = _firm;
	}
	
	public int get_docType() {
		return _docType;
	}
	
	public void set_docType(int _docType) {
		this._docType = _docType;
	}

	public Date get_issueDT() {
		return _issueDT;
	}

	public void set_issueDT(Date _issueDT) {
		this._issueDT = _issueDT;
	}

	public String get_businessPremise() {
		return _businessPremise;
	}

	public void set_businessPremise(String _businessPremise) {
		this._businessPremise = _businessPremise;
	}

	public String get_electronicDevice() {
		return _electronicDevice;
	}

	public void set_electronicDevice(String _electronicDevice) {
		this._electronicDevice = _electronicDevice;
	}

	public String get_invoiceNumber() {
		return _invoiceNumber;
	}

	public void set_invoiceNumber(String _invoiceNumber) {
		this._invoiceNumber = _invoiceNumber;
	}

	public String get_zoi() {
		return _zoi;
	}

	public void set_zoi(String _zoi) {
		this._zoi = _zoi;
	}

	public String get_eor() {
		return _eor;
	}

	public void set_eor(String _eor) {
		this._eor = _eor;
	}

	public Integer get_subsequentSubmit() {
		return _subsequentSubmit;
	}

	public void set_subsequentSubmit(Integer _subsequentSubmit) {
		this._subsequentSubmit = _subsequentSubmit;
	}

	public String get_invoiceJson() {
		return _invoiceJson;
	}

	public void set_invoiceJson(String _invoiceJson) {
		this._invoiceJson = _invoiceJson;
	}

	public String get_printCode() {
		return _printCode;
	}

	public void set_printCode(String _printCode) {
		this._printCode = _printCode;
	}

	public String get_companyTaxNumber() {
		return _companyTaxNumber;
	}

	public void set_companyTaxNumber(String _companyTaxNumber) {
		this._companyTaxNumber = _companyTaxNumber;
	}

	public String get_numberExtraString() {
		return _numberExtraString;
	}

	public void set_numberExtraString(String _numberExtraString) {
		this._numberExtraString = _numberExtraString;
	}
	
}
