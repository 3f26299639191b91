/*
 * Holds one printer's configuration as plain mutable values: string fields that start as empty
 * strings and four int fields that start at -1. Each getter returns its field as stored and each
 * setter replaces it without any check, so the class carries no logic and what a value means rests
 * entirely on the code that fills and reads it.
 */
package si.garleno.printing;

/**
 * No constructor is declared, so the implicit one leaves every field at its initializer; no fields
 * are synchronized, so an instance shared between threads needs outside locking.
 */
public class PrinterSettingsInfo {
	/**
	 * Starting as empty strings means every string getter returns non-null until a setter is given
	 * null, which the setters accept.
	 */
	private String _printerName="";
	private String _esc="";
	private String _boldOn="";
	private String _boldOff="";
	private String _italicOn="";
	private String _italicOff="";
	private String _condensedOn="";
	private String _condensedOff="";
	private String _underlineOn="";
	private String _underlineOff="";
	private String _newLine="";
	private String _barcode="";
	private String _code128_32_chars="";
	private String _qrcode="";
	private String _qrcodeStart="";
	private String _qrcodeEnd="";
	private String _printerFont="";
	private String _printerFont_esotron="";
	private String _printerContrast="";
	private String _printerTearOff="";
	private String _printerBigFont="";
	private String _printerBigFontOn="";
	private String _printerBigFontOff="";
	private String _printerInit="";
	private String _printerInit_9pt="";
	private String _printerInit_10pt="";
	private String _printerInit_esotron="";
	private String _picture="";
	private String _pictureNameHead="";
	private String _pictureNameTail="";
	private String _pictureName="";
	private String _beginPage="";
	private String _endPage="";
	/**
	 * The page counts start at -1, not 0; their setters accept any int, including 0 and negatives,
	 * and store it unchanged.
	 */
	private int _pageNumColumns=-1;
	private int _pageNumLinesHead=-1;
	private int _pageNumLinesTotals=-1;
	private int _pageNumLinesFooter=-1;

	/**
	 * Getters and setters come in pairs, one per field, each named after its field with the
	 * leading underscore kept.
	 */
	public String get_code128_32_chars() {
		return _code128_32_chars;
	}
	/**
	 * Like every setter here, stores the reference as given; Strings are immutable, so sharing the
	 * reference cannot change the stored value later.
	 */
	public void set_code128_32_chars(String _code128_32_chars) {
		this._code128_32_chars = _code128_32_chars;
	}

	public String get_printerName() {
		return _printerName;
	}
	public void set_printerName(String _printerName) {
		this._printerName = _printerName;
	}
	public int get_pageNumColumns() {
		return _pageNumColumns;
	}
	public void set_pageNumColumns(int _pageNumColumns) {
		this._pageNumColumns = _pageNumColumns;
	}
	public int get_pageNumLinesHead() {
		return _pageNumLinesHead;
	}
	/**
	 * The qrcode pair sits between the pageNumLinesHead getter and setter; member order has no
	 * effect on behavior.
	 */
	public String get_qrcode() {
		return _qrcode;
	}
	public void set_qrcode(String _qrcode) {
		this._qrcode = _qrcode;
	}
	/**
	 * No relation between the page counts is enforced, so head, totals and footer lines can be set
	 * in any order and to any values.
	 */
	public void set_pageNumLinesHead(int _pageNumLinesHead) {
		this._pageNumLinesHead = _pageNumLinesHead;
	}
	public int get_pageNumLinesTotals() {
		return _pageNumLinesTotals;
	}
	public void set_pageNumLinesTotals(int _pageNumLinesTotals) {
		this._pageNumLinesTotals = _pageNumLinesTotals;
	}
	public int get_pageNumLinesFooter() {
		return _pageNumLinesFooter;
	}
	public void set_pageNumLinesFooter(int _pageNumLinesFooter) {
		this._pageNumLinesFooter = _pageNumLinesFooter;
	}
	/**
	 * Returns whatever was last set, with no trimming or decoding applied.
	 */
	public String get_esc() {
		return _esc;
	}
	public void set_esc(String _esc) {
		this._esc = _esc;
	}
	public String get_boldOn() {
		return _boldOn;
	}
	public void set_boldOn(String _boldOn) {
		this._boldOn = _boldOn;
	}
	public String get_boldOff() {
		return _boldOff;
	}
	public void set_boldOff(String _boldOff) {
		this._boldOff = _boldOff;
	}
	public String get_italicOn() {
		return _italicOn;
	}
	public void set_italicOn(String _italicOn) {
		this._italicOn = _italicOn;
	}
	public String get_italicOff() {
		return _italicOff;
	}
	public void set_italicOff(String _italicOff) {
		this._italicOff = _italicOff;
	}
	public String get_condensedOn() {
		return _condensedOn;
	}
	public void set_condensedOn(String _condensedOn) {
		this._condensedOn = _condensedOn;
	}
	public String get_condensedOff() {
		return _condensedOff;
	}
	public void set_condensedOff(String _condensedOff) {
		this._condensedOff = _condensedOff;
	}
	public String get_underlineOn() {
		return _underlineOn;
	}
	public void set_underlineOn(String _underlineOn) {
		this._underlineOn = _underlineOn;
	}
	public String get_underlineOff() {
		return _underlineOff;
	}
	public void set_underlineOff(String _underlineOff) {
		this._underlineOff = _underlineOff;
	}
	public String get_newLine() {
		return _newLine;
	}
	public void set_newLine(String _newLine) {
		this._newLine = _newLine;
	}
	public String get_barcode() {
		return _barcode;
	}
	public void set_barcode(String _barcode) {
		this._barcode = _barcode;
	}
	/**
	 * Each getter here reads only its own field; changing one field never alters another.
	 */
	public String get_printerFont() {
		return _printerFont;
	}
	public void set_printerFont(String _printerFont) {
		this._printerFont = _printerFont;
	}
	public String get_printerContrast() {
		return _printerContrast;
	}
	public void set_printerContrast(String _printerContrast) {
		this._printerContrast = _printerContrast;
	}
	public String get_printerTearOff() {
		return _printerTearOff;
	}
	public void set_printerTearOff(String _printerTearOff) {
		this._printerTearOff = _printerTearOff;
	}
	public String get_printerBigFont() {
		return _printerBigFont;
	}
	public void set_printerBigFont(String _printerBigFont) {
		this._printerBigFont = _printerBigFont;
	}
	public String get_printerBigFontOn() {
		return _printerBigFontOn;
	}
	public void set_printerBigFontOn(String _printerBigFontOn) {
		this._printerBigFontOn = _printerBigFontOn;
	}
	public String get_printerBigFontOff() {
		return _printerBigFontOff;
	}
	public void set_printerBigFontOff(String _printerBigFontOff) {
		this._printerBigFontOff = _printerBigFontOff;
	}
	/**
	 * The plain, 9pt, 10pt and esotron init fields are independent, and setting one leaves the
	 * others untouched.
	 */
	public String get_printerInit() {
		return _printerInit;
	}
	public void set_printerInit(String _printerInit) {
		this._printerInit = _printerInit;
	}
	public String get_printerInit_9pt() {
		return _printerInit_9pt;
	}
	public void set_printerInit_9pt(String _printerInit_9pt) {
		this._printerInit_9pt = _printerInit_9pt;
	}
	public String get_printerInit_10pt() {
		return _printerInit_10pt;
	}
	public void set_printerInit_10pt(String _printerInit_10pt) {
		this._printerInit_10pt = _printerInit_10pt;
	}
	public String get_picture() {
		return _picture;
	}
	public void set_picture(String _picture) {
		this._picture = _picture;
	}
	/**
	 * The three picture name fields are stored separately; nothing here joins them.
	 */
	public String get_pictureNameHead() {
		return _pictureNameHead;
	}
	public void set_pictureNameHead(String _pictureNameHead) {
		this._pictureNameHead = _pictureNameHead;
	}
	public String get_pictureNameTail() {
		return _pictureNameTail;
	}
	public void set_pictureNameTail(String _pictureNameTail) {
		this._pictureNameTail = _pictureNameTail;
	}
	public String get_pictureName() {
		return _pictureName;
	}
	public void set_pictureName(String _pictureName) {
		this._pictureName = _pictureName;
	}
	public String get_beginPage() {
		return _beginPage;
	}
	public void set_beginPage(String _beginPage) {
		this._beginPage = _beginPage;
	}
	public String get_endPage() {
		return _endPage;
	}
	public void set_endPage(String _endPage) {
		this._endPage = _endPage;
	}
	/**
	 * The esotron font pair is placed after the page fields while its field is declared beside
	 * _printerFont; placement has no effect.
	 */
	public String get_printerFont_esotron() {
		return _printerFont_esotron;
	}
	public void set_printerFont_esotron(String _printerFont_esotron) {
		this._printerFont_esotron = _printerFont_esotron;
	}
	public String get_printerInit_esotron() {
		return _printerInit_esotron;
	}
	public void set_printerInit_esotron(String _printerInit_esotron) {
		this._printerInit_esotron = _printerInit_esotron;
	}
	public String get_qrcodeStart() {
		return _qrcodeStart;
	}
	public void set_qrcodeStart(String _qrcodeStart) {
		this._qrcodeStart = _qrcodeStart;
	}
	/**
	 * Same contract as every other getter: the stored value, or the empty initial string if no
	 * setter has run.
	 */
	public String get_qrcodeEnd() {
		return _qrcodeEnd;
	}
	public void set_qrcodeEnd(String _qrcodeEnd) {
		this._qrcodeEnd = _qrcodeEnd;
	}
	
	
}
