/*
 * Groups the printer details a print job uses: name, model, code page and IP as strings plus one
 * flag, each held as given with no checks.
 */
package si.garleno.domain;

public class PrinterInfo {
	private String _printerName;
	private String _printerModel;
	private String _codePage;

	private String _printerIp;
	/**
	 * This is a primitive, so it reads false until set_printOrPreview is called.
	 */
	private boolean _printOrPreview;

	public String get_printerName() {
		return _printerName;
	}

	public void set_printerName(String _printerName) {
		this._printerName = _printerName;
	}

	public String get_printerModel() {
		return _printerModel;
	}

	public void set_printerModel(String _printerModel) {
		this._printerModel = _printerModel;
	}

	public String get_codePage() {
		return _codePage;
	}

	public void set_codePage(String _codePage) {
		this._codePage = _codePage;
	}

	public String get_printerIp() {
		return _printerIp;
	}

	public void set_printerIp(String _printerIp) {
		this._printerIp = _printerIp;
	}

	public boolean is_printOrPreview() {
		return _printOrPreview;
	}

	public void set_printOrPreview(boolean _printOrPreview) {
		this._printOrPreview = _printOrPreview;
	}
}
