/*
 * A serializable, mutable set of filter values: code and title pairs for item, location and
 * category, a three-state _obdelano flag and a firm number. Each value has a plain get_/set_ pair
 * with no checks.
 */
package si.garleno.domain;

import java.io.Serializable;

public class FilterParameters implements Serializable {

	private String _itemCode;
	private String _itemTitle;
	private String _locationCode;
	private String _locationTitle;
	private String _categoryCode;
	private String _categoryTitle;
	/**
	 * A boxed Boolean, so it has three states: null, TRUE or FALSE. Code reading it must check for
	 * null before unboxing.
	 */
	private Boolean _obdelano;
	/**
	 * A primitive int defaulting to 0, whereas ErpHeads keeps _firm as a nullable Integer. Passing
	 * a null Integer from there into set_firm throws NullPointerException on unboxing.
	 */
	private int _firm;
	public String get_itemCode() {
		return _itemCode;
	}
	public void set_itemCode(String _itemCode) {
		this._itemCode = _itemCode;
	}
	public String get_itemTitle() {
		return _itemTitle;
	}
	public void set_itemTitle(String _itemTitle) {
		this._itemTitle = _itemTitle;
	}
	public String get_locationCode() {
		return _locationCode;
	}
	public void set_locationCode(String _locationCode) {
		this._locationCode = _locationCode;
	}
	public String get_locationTitle() {
		return _locationTitle;
	}
	public void set_locationTitle(String _locationTitle) {
		this._locationTitle = _locationTitle;
	}
	public String get_categoryCode() {
		return _categoryCode;
	}
	public void set_categoryCode(String _categoryCode) {
		this._categoryCode = _categoryCode;
	}
	public String get_categoryTitle() {
		return _categoryTitle;
	}
	public void set_categoryTitle(String _categoryTitle) {
		this._categoryTitle = _categoryTitle;
	}
	public Boolean get_obdelano() {
		return _obdelano;
	}
	public void set_obdelano(Boolean _obdelano) {
		this._obdelano = _obdelano;
	}
	public int get_firm() {
		return _firm;
	}
	public void set_firm(int _firm) {
		this._firm = _firm;
	}
	

}
