/*
 * Mutable holder of fields grouped around a barcode: firm, full name, code, type, barcode, sidd,
 * status, process type and asset type, plus flags for counting by pieces, a bad sticker and
 * removal, an int new-inventory value and a note. Unlike its neighbours it does not implement
 * Serializable. It has only getters and setters and validates nothing.
 */
package si.garleno.domain;

public class BarcodeScanInfo {
	/**
	 * The identifying fields are boxed Integer or String and start as null; the boolean flags
	 * start false and _newInventory starts at 0.
	 */
	private Integer _firm;
	private String _nameFull;
	private String _code;
	private Integer _type;
	private String _barCode;
	private Integer _sidd;
	private Integer _status;
	private Integer _processType;
	private Integer _assetType;

	private boolean _byPcs;
	/**
	 * Stored as an int, not a boolean, so any integer value passes through unchecked.
	 */
	private int _newInventory;

	private boolean _badSticker;

	private boolean _forRemove;

	private String _note;

	public Integer get_assetType() {
		return _assetType;
	}
	public void set_assetType(Integer _assetType) {
		this._assetType = _assetType;
	}
	public String get_nameFull() {
		return _nameFull;
	}
	public void set_nameFull(String _nameFull) {
		this._nameFull = _nameFull;
	}
	public String get_code() {
		return _code;
	}
	public void set_code(String _code) {
		this._code = _code;
	}
	public Integer get_firm() {
		return _firm;
	}
	public void set_firm(Integer _firm) {
		this._firm = _firm;
	}
	public Integer get_type() {
		return _type;
	}
	public void set_type(Integer _type) {
		this._type = _type;
	}
	public String get_barCode() {
		return _barCode;
	}
	public void set_barCode(String _barCode) {
		this._barCode = _barCode;
	}
	public Integer get_sidd() {
		return _sidd;
	}
	public void set_sidd(Integer _sidd) {
		this._sidd = _sidd;
	}
	public Integer get_status() {
		return _status;
	}
	public void set_status(Integer _status) {
		this._status = _status;
	}
	public Integer get_processType() {
		return _processType;
	}
	public void set_processType(Integer _processType) {
		this._processType = _processType;
	}
	public boolean is_byPcs() {
		return _byPcs;
	}
	public void set_byPcs(boolean _byPcs) {
		this._byPcs = _byPcs;
	}
	public int get_newInventory() {
		return _newInventory;
	}
	public void set_newInventory(int _newInventory) {
		this._newInventory = _newInventory;
	}
	public boolean is_badSticker() {
		return _badSticker;
	}
	public void set_badSticker(boolean _badSticker) {
		this._badSticker = _badSticker;
	}
	public boolean is_forRemove() {
		return _forRemove;
	}
	public void set_forRemove(boolean _forRemove) {
		this._forRemove = _forRemove;
	}
	public String get_note() {
		return _note;
	}
	public void set_note(String _note) {
		this._note = _note;
	}


}
