/*
 * Holds one print template record with its names, raw and string content and an int status, and
 * supplies the label shown for it.
 */
package si.garleno.domain;

import java.io.Serializable;

public class PrintTemplates implements Serializable {

	private int _templateIdd;
	private int _firm;
	private String _name;
	private String _displayName;
	private byte[] _content;

	private String _contentString;
	private int _status;

	/**
	 * Prefers the display name and falls back to _name only when the display name is null or
	 * empty; for example, display name "" with name "Invoice" gives "Invoice", and if both are
	 * null the result is null.
	 */
	@Override
	public String toString() {
		if (get_displayName() != null && !get_displayName().isEmpty()) {
			return get_displayName();
		} else {
			return get_name();
		}
	}

	public int get_templateIdd() {
		return _templateIdd;
	}

	public void set_templateIdd(int _templateIdd) {
		this._templateIdd = _templateIdd;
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

	public String get_displayName() {
		return _displayName;
	}

	public void set_displayName(String _displayName) {
		this._displayName = _displayName;
	}

	/**
	 * Marked deprecated, so callers compiling against it get a warning; the setter and the
	 * _contentString accessors carry no such mark.
	 */
	@Deprecated
	public byte[] get_content() {
		return _content;
	}

	public void set_content(byte[] _content) {
		this._content = _content;
	}

	public int get_status() {
		return _status;
	}

	public void set_status(int _status) {
		this._status = _status;
	}

	public String get_contentString() {
		return _contentString;
	}

	public void set_contentString(String _contentString) {
		this._contentString = _contentString;
	}
}
