/*
 * Mutable parameter object that getPriceList passes unchanged to the DbComm price list query it
 * selects. It carries customer and product codes, types and firms, a date, an amount, a packing
 * flag, document info and a default price list name. Callers fill in what their query needs
 * through the setters.
 */
package si.garleno.pricelist;

import android.util.Log;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;

import si.garleno.domain.DocInfo;
import si.garleno.supportclasses.IFC;

public class PriceListIncomeParams{
	
	private String _customerCode;
	private int _customerType;
	private int _customerFirm;
	private String _productCode;
	private int _productType;
	private int _productFirm;
	private Date _dateTime;
	private BigDecimal _amount;
	private Boolean _packing;
	private DocInfo _docInfo;
	private String _defaultSalesOrPurchasePriceList;
	
	/**
	 * Codes start null, types and firms start at 0 and packing starts false. _amount, _docInfo and
	 * _defaultSalesOrPurchasePriceList are not set, so they stay null until a setter is called.
	 */
	public  PriceListIncomeParams(){
		_customerCode = null;
		_customerFirm = 0;
		_customerType = 0;
		_productCode = null;
		_productType = 0;
		_productFirm = 0;
		try {
			// The default date is parsed from the string 0000-01-01 00:00:00 with the shared
			// IFC.DATE_MASK_SQL format.
			_dateTime = IFC.DATE_MASK_SQL.parse("0000-01-01 00:00:00");
		} catch (ParseException ex) {
			// If parsing fails, the error is only logged. The constructor still finishes and
			// _dateTime stays null.
			Log.e("PriceListIncomeParams", "ParseException" + ex.getMessage()); 
		} 
		_packing = false;
	}

	public String get_customerCode() {
		return _customerCode;
	}

	public void set_customerCode(String _customerCode) {
		this._customerCode = _customerCode;
	}

	public int get_customerType() {
		return _customerType;
	}

	public void set_customerType(int _customerType) {
		this._customerType = _customerType;
	}

	public int get_customerFirm() {
		return _customerFirm;
	}

	public void set_customerFirm(int _customerFirm) {
		this._customerFirm = _customerFirm;
	}

	public String get_productCode() {
		return _productCode;
	}

	public void set_productCode(String _productCode) {
		this._productCode = _productCode;
	}

	public int get_productType() {
		return _productType;
	}

	public void set_productType(int _productType) {
		this._productType = _productType;
	}

	public int get_productFirm() {
		return _productFirm;
	}

	public void set_productFirm(int _productFirm) {
		this._productFirm = _productFirm;
	}

	public Date get_dateTime() {
		return _dateTime;
	}

	public void set_dateTime(Date _dateTime) {
		this._dateTime = _dateTime;
	}

	public BigDecimal get_amount() {
		return _amount;
	}

	public void set_amount(BigDecimal _amount) {
		this._amount = _amount;
	}

	public Boolean get_packing() {
		return _packing;
	}

	public void set_packing(Boolean _packing) {
		this._packing = _packing;
	}

	public DocInfo get_docInfo() {
		return _docInfo;
	}

	public void set_docInfo(DocInfo _docInfo) {
		this._docInfo = _docInfo;
	}

	public String get_defaultSalesOrPurchasePriceList() {
		return _defaultSalesOrPurchasePriceList;
	}

	public void set_defaultSalesOrPurchasePriceList(String _defaultSalesOrPurchasePriceList) {
		this._defaultSalesOrPurchasePriceList = _defaultSalesOrPurchasePriceList;
	}
	
}
