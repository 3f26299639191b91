/*
 * Plain holder of four pricing options with getters and setters. Nothing in this class reads the
 * values; it only carries what callers set.
 */
package si.garleno.pricelist;

public class PriceSettings {
	
	private int _classIfUsed;
	private boolean _contractRabateAdd;
	private String _rabateCalcType;
	private boolean _useContractZeroRabate;
	
	/**
	 * Defaults: the class field is -1, both flags are false and the calculation type is an empty
	 * string. No getter returns null unless set_rabateCalcType was given null.
	 */
	public  PriceSettings(){
		set_classIfUsed(-1);
		set_contractRabateAdd(false);
		set_rabateCalcType("");
		set_useContractZeroRabate(false);
	}
	
	public int get_classIfUsed() {
		return _classIfUsed;
	}
	public void set_classIfUsed(int _classIfUsed) {
		this._classIfUsed = _classIfUsed;
	}
	public boolean is_contractRabateAdd() {
		return _contractRabateAdd;
	}
	public void set_contractRabateAdd(boolean _contractRabateAdd) {
		this._contractRabateAdd = _contractRabateAdd;
	}
	public String get_rabateCalcType() {
		return _rabateCalcType;
	}
	public void set_rabateCalcType(String _rabateCalcType) {
		this._rabateCalcType = _rabateCalcType;
	}
	public boolean get_useContractZeroRabate() {
		return _useContractZeroRabate;
	}
	public void set_useContractZeroRabate(boolean _useContractZeroRabate) {
		this._useContractZeroRabate = _useContractZeroRabate;
	}

}
