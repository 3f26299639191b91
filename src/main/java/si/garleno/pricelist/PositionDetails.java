/*
 * Serializable holder of values kept per code: a summed amount, a maximum amount with a position
 * id, a list of integer ids, a serials flag and a merged Position. It only stores what callers set
 * and has no logic of its own.
 */
package si.garleno.pricelist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

import si.garleno.domain.Position;

public class PositionDetails implements Serializable {
	
	private String _code;
	private BigDecimal _sumAmount;
	/**
	 * The constructor does not set this field, so get_serials returns null until set_serials is
	 * called. Unboxing it into a boolean before then throws.
	 */
	private Boolean _serials;
	private BigDecimal _maxAmount;
	private int _maxAmountPositionId;
	private ArrayList<Integer> _serialsTableIds;
	private Position _mergedPosition;
	
	/**
	 * Defaults: empty code, zero amounts, position id 0, an empty id list and a new Position. Java
	 * serialization of this object also requires Position to be Serializable.
	 */
	public PositionDetails(){
		set_code("");
		set_sumAmount(BigDecimal.ZERO);
		set_maxAmount(BigDecimal.ZERO);
		set_maxAmountPositionId(0);
		set_serialsTableIds(new ArrayList<Integer>());
		set_mergedPosition(new Position());
	}
	
	public String get_code() {
		return _code;
	}
	public void set_code(String _code) {
		this._code = _code;
	}
	public BigDecimal get_sumAmount() {
		return _sumAmount;
	}
	public void set_sumAmount(BigDecimal _sumAmount) {
		this._sumAmount = _sumAmount;
	}
	public Boolean get_serials() {
		return _serials;
	}
	public void set_serials(Boolean _serials) {
		this._serials = _serials;
	}
	public BigDecimal get_maxAmount() {
		return _maxAmount;
	}
	public void set_maxAmount(BigDecimal _maxAmount) {
		this._maxAmount = _maxAmount;
	}
	public int get_maxAmountPositionId() {
		return _maxAmountPositionId;
	}
	public void set_maxAmountPositionId(int _maxAmountPositionId) {
		this._maxAmountPositionId = _maxAmountPositionId;
	}
	/**
	 * Returns the list held by this object itself. Callers that add ids change this object's state
	 * directly.
	 */
	public ArrayList<Integer> get_serialsTableIds() {
		return _serialsTableIds;
	}
	public void set_serialsTableIds(ArrayList<Integer> _serialsTableIds) {
		this._serialsTableIds = _serialsTableIds;
	}
	public Position get_mergedPosition() {
		return _mergedPosition;
	}
	public void set_mergedPosition(Position _mergedPosition) {
		this._mergedPosition = _mergedPosition;
	}

}
