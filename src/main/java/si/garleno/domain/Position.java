/*
 * A serializable, cloneable data holder for one position record: identifiers, quantities, prices,
 * discounts, service details and references to a product, stock, address, lots and serials. Most
 * members store and return a field unchanged. Beyond that, the class mirrors quantity changes into
 * an attached stock, derives a tax-inclusive price from the product's tax rate, and returns
 * defaults in place of null for a few values. Because the stock only receives the quantity when
 * `set_amount1` runs, attach the stock before setting the quantity.
 */
package si.garleno.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;

/**
 * Java serialization also writes the referenced product, stock, address, lots, serials and price
 * values, so any of them that is set must be serializable for the write to succeed.
 */
public class Position implements Serializable, Cloneable {

	/**
	 * Starts as false, like the other primitive flags except `_visible`, and nothing in this class
	 * reads it.
	 */
	private boolean _markedForDelete;
	private String _code;
	private int _docType;
	private int _firm;
	private Integer _userIdx;
	private String _addParam1;
	private String _addParam2;
	private Integer _type;
	private Integer _tIdd;
	private String _head;

	private Integer _overridePositionStep;
	private Integer _positionLink;
	private Integer _numberOfScans;
	private String _delNote;
	private Integer _unitInv;
	private Integer _unit1;
	private Integer _unit2;
	private Integer _status;
	private Integer _txt;
	private Integer _oCode;
	private String _oFirm;
	private Integer _oType;
	private int _position;
	/**
	 * Of the quantity fields only `_amount1` is set by the constructor, to zero; `_amountInv`,
	 * `_amount2` and `_expectedAmount` stay null until set.
	 */
	private BigDecimal _amountInv;
	private BigDecimal _amount1;
	private BigDecimal _amount2;
	private BigDecimal _expectedAmount;
	private BigDecimal _prevAmount1;
	private BigDecimal _prevAmount2;
	private BigDecimal _price1;
	private BigDecimal _price2;
	/**
	 * The display strings are stored separately and are never derived from `_amount1` or
	 * `_amount2`, so callers must keep them in step by hand.
	 */
	private String _amount1_disp;
	private String _amount2_disp;
	private BigDecimal _discount;
	private BigDecimal _discount2;
	private BigDecimal _discount3;
	private BigDecimal _discount4;
	private BigDecimal _discount5;
	private String _notes;
	private String _sAPDiscountType;
	private String _sAPDiscount2Type;
	private String _sAPDiscount3Type;
	private String _sAPPacking;
	private BigDecimal _printAmountTax;
	private BigDecimal _printAmountDiscount;
	private Date _dTCreation;
	private Date _dTLastChange;
	private BigInteger _mRead1;
	private BigInteger _mRead2;
	private BigInteger _mWrite1;
	private BigInteger _mWrite2;
	private BigDecimal _orderPackAmount;
	private Integer _priceManuallyModified;

	private Integer _packQty;
	private Integer _transferDiscountToErp;

	private Integer _eHIdd;
	private Integer _changed;
	private Integer _posWeight;
	private Product _product;
	/**
	 * The lists are stored and returned by reference, so changes a caller makes to them also
	 * change this position's data.
	 */
	private List<Serial> _serials;
	/**
	 * When present, this stock receives every quantity passed to `set_amount1`.
	 */
	private Stock _stock;
	private List<Lot> _lots;
	private boolean _lotMismatch;
	private boolean _onMandatoryAssortment;
	private Adr _adr;

	/**
	 * May stay null, and the getter covers that case with a fresh object.
	 */
	private PriceCalculatedValues priceCalculatedValues;

	private Integer _serviceGroupId;
	private Integer _servicePosition;
	private String _serviceNameFull;
	private Integer _serviceOrdinaryService;
	private boolean _serviceWarranty;
	private Integer _serviceCounterBefore;
	private Integer _serviceCounterAfter;
	private String _serviceSerialNumber;
	private String _workOrderId;
	/**
	 * Defaults to true, so a new position counts as visible until `set_visible(false)` is called.
	 */
	private boolean _visible = true;
	private Date _nextServiceDate;

	/**
	 * Leaves every field at its Java default except `_amount1` and `_visible`.
	 */
	public Position() {
		super();
		// Goes through the setter rather than the field, but no stock is attached yet, so only
		// `_amount1` is set to zero here.
		this.set_amount1(BigDecimal.ZERO);
	}

	public List<Serial> get_serials() {
		return _serials;
	}

	public void set_serials(List<Serial> _serials) {
		this._serials = _serials;
	}

	/**
	 * `Object.clone` makes a shallow copy, so the clone and the original share the same product,
	 * stock, address, lists and dates, and changing one of those objects changes both positions.
	 */
	@Override
	public Position clone() throws CloneNotSupportedException {
		return (Position) super.clone();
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

	public String get_head() {
		return _head;
	}

	public void set_head(String _head) {
		this._head = _head;
	}

	public String get_delNote() {
		return _delNote;
	}

	public void set_delNote(String _delNote) {
		this._delNote = _delNote;
	}

	public int get_position() {
		return _position;
	}

	public void set_position(int _position) {
		this._position = _position;
	}

	public String get_code() {
		return _code;
	}

	public void set_code(String _code) {
		this._code = _code;
	}

	public Integer get_type() {
		return _type;
	}

	public void set_type(Integer _type) {
		this._type = _type;
	}

	public Integer get_tIdd() {
		return _tIdd;
	}

	public void set_tIdd(Integer _tIdd) {
		this._tIdd = _tIdd;
	}

	public Integer get_userIdx() {
		return _userIdx;
	}

	public void set_userIdx(Integer _userIdx) {
		this._userIdx = _userIdx;
	}

	public Integer get_positionLink() {
		return _positionLink;
	}

	public void set_positionLink(Integer _positionLink) {
		this._positionLink = _positionLink;
	}

	public Integer get_txt() {
		return _txt;
	}

	public void set_txt(Integer _txt) {
		this._txt = _txt;
	}

	public Date get_dTCreation() {
		return _dTCreation;
	}

	public void set_dTCreation(Date _dTCreation) {
		this._dTCreation = _dTCreation;
	}

	public Date get_dTLastChange() {
		return _dTLastChange;
	}

	public void set_dTLastChange(Date _dTLastChange) {
		this._dTLastChange = _dTLastChange;
	}

	public BigInteger get_mRead1() {
		return _mRead1;
	}

	public void set_mRead1(BigInteger _mRead1) {
		this._mRead1 = _mRead1;
	}

	public BigInteger get_mRead2() {
		return _mRead2;
	}

	public void set_mRead2(BigInteger _mRead2) {
		this._mRead2 = _mRead2;
	}

	public BigInteger get_mWrite1() {
		return _mWrite1;
	}

	public void set_mWrite1(BigInteger _mWrite1) {
		this._mWrite1 = _mWrite1;
	}

	public BigInteger get_mWrite2() {
		return _mWrite2;
	}

	public void set_mWrite2(BigInteger _mWrite2) {
		this._mWrite2 = _mWrite2;
	}

	public String get_oFirm() {
		return _oFirm;
	}

	public void set_oFirm(String _oFirm) {
		this._oFirm = _oFirm;
	}

	public Integer get_oCode() {
		return _oCode;
	}

	public void set_oCode(Integer _oCode) {
		this._oCode = _oCode;
	}

	public Integer get_oType() {
		return _oType;
	}

	public void set_oType(Integer _oType) {
		this._oType = _oType;
	}

	public BigDecimal get_amountInv() {
		return _amountInv;
	}

	public void set_amountInv(BigDecimal _amountInv) {
		this._amountInv = _amountInv;
	}

	public BigDecimal get_amount1() {
		return _amount1;
	}

	/**
	 * Copies the new value into the attached stock before storing it, so the two stay equal as
	 * long as every change goes through this setter. A null value is passed on to the stock as
	 * well.
	 */
	public void set_amount1(BigDecimal _amount1) {
		if (this.get_stock() != null)
			this.get_stock().set_objectAmount1(_amount1);
		this._amount1 = _amount1;
	}

	public BigDecimal get_amount2() {
		return _amount2;
	}

	public void set_amount2(BigDecimal _amount2) {
		this._amount2 = _amount2;
	}

	public BigDecimal get_price1() {
		return _price1;
	}

	public void set_price1(BigDecimal _price1) {
		this._price1 = _price1;
	}

	public BigDecimal get_price2() {
		return _price2;
	}

	/**
	 * Requires a product to be set, because its tax rate is read before any check. The rate is
	 * treated as a percentage and the result is rounded half up.
	 */
	public BigDecimal get_price2WithTax() {
		// go get the price2
		BigDecimal price = this.get_price2();
		// check whether there is a tax on product
		BigDecimal tax = this.get_product().get_tax();
		// apply tax only if it is neither null nor zero
		if (price != null && tax != null && tax.compareTo(BigDecimal.ZERO) != 0) {
			BigDecimal taxMultiplier;
			// The percentage is divided to four decimals, half up. For example, 22 becomes 0.2200
			// and a multiplier of 1.2200, while 8.125 becomes 0.0813, so rates with more precision
			// are rounded before they are used.
			taxMultiplier = BigDecimal.ONE.add(tax.divide(BigDecimal.valueOf(100), 4, RoundingMode.HALF_UP));
			// The product keeps the combined scale of both factors. For example, 3 × 1.0950 gives
			// 3.2850.
			BigDecimal priceWithTax = price.multiply(taxMultiplier);
			// we do not want less decimals than 2 ..
			int maxScale = Math.max(2, price.scale());
			return priceWithTax.setScale(maxScale, RoundingMode.HALF_UP);
		} else {
			// With a null price, a null tax or a zero tax the stored price is returned as it is,
			// at its own scale, so a price of 5 with zero tax comes back as 5, not 5.00.
			return price;
		}
	}

	public void set_price2(BigDecimal _price2) {
		this._price2 = _price2;
	}

	public String get_addParam1() {
		return _addParam1;
	}

	public void set_addParam1(String _addParam1) {
		this._addParam1 = _addParam1;
	}

	public String get_addParam2() {
		return _addParam2;
	}

	public void set_addParam2(String _addParam2) {
		this._addParam2 = _addParam2;
	}

	public Integer get_unitInv() {
		return _unitInv;
	}

	public void set_unitInv(Integer _unitInv) {
		this._unitInv = _unitInv;
	}

	public Integer get_unit1() {
		return _unit1;
	}

	public void set_unit1(Integer _unit1) {
		this._unit1 = _unit1;
	}

	public Integer get_unit2() {
		return _unit2;
	}

	public void set_unit2(Integer _unit2) {
		this._unit2 = _unit2;
	}

	public Integer get_status() {
		return _status;
	}

	public void set_status(Integer _status) {
		this._status = _status;
	}

	public String get_amount1_disp() {
		return _amount1_disp;
	}

	public void set_amount1_disp(String _amount1_disp) {
		this._amount1_disp = _amount1_disp;
	}

	public String get_amount2_disp() {
		return _amount2_disp;
	}

	public void set_amount2_disp(String _amount2_disp) {
		this._amount2_disp = _amount2_disp;
	}

	public BigDecimal get_discount() {
		return _discount;
	}

	public void set_discount(BigDecimal _discount) {
		this._discount = _discount;
	}

	public BigDecimal get_discount2() {
		return _discount2;
	}

	public void set_discount2(BigDecimal _discount2) {
		this._discount2 = _discount2;
	}

	public String get_notes() {
		return _notes;
	}

	public void set_notes(String _notes) {
		this._notes = _notes;
	}

	public String get_sAPDiscountType() {
		return _sAPDiscountType;
	}

	public void set_sAPDiscountType(String _sAPDiscountType) {
		this._sAPDiscountType = _sAPDiscountType;
	}

	public String get_sAPDiscount2Type() {
		return _sAPDiscount2Type;
	}

	public void set_sAPDiscount2Type(String _sAPDiscount2Type) {
		this._sAPDiscount2Type = _sAPDiscount2Type;
	}

	public BigDecimal get_discount3() {
		return _discount3;
	}

	public void set_discount3(BigDecimal _discount3) {
		this._discount3 = _discount3;
	}

	public String get_sAPDiscount3Type() {
		return _sAPDiscount3Type;
	}

	public void set_sAPDiscount3Type(String _sAPDiscount3Type) {
		this._sAPDiscount3Type = _sAPDiscount3Type;
	}

	public String get_sAPPacking() {
		return _sAPPacking;
	}

	public void set_sAPPacking(String _sAPPacking) {
		this._sAPPacking = _sAPPacking;
	}

	public Integer get_eHIdd() {
		return _eHIdd;
	}

	public void set_eHIdd(Integer _eHIdd) {
		this._eHIdd = _eHIdd;
	}

	public Integer get_changed() {
		return _changed;
	}

	public void set_changed(Integer _changed) {
		this._changed = _changed;
	}

	public Integer get_posWeight() {
		return _posWeight;
	}

	public void set_posWeight(Integer _posWeight) {
		this._posWeight = _posWeight;
	}

	public BigDecimal get_printAmountTax() {
		return _printAmountTax;
	}

	public void set_printAmountTax(BigDecimal _printAmountTax) {
		this._printAmountTax = _printAmountTax;
	}

	public BigDecimal get_printAmountDiscount() {
		return _printAmountDiscount;
	}

	public void set_printAmountDiscount(BigDecimal _printAmountDiscount) {
		this._printAmountDiscount = _printAmountDiscount;
	}

	public Product get_product() {
		return _product;
	}

	public void set_product(Product _product) {
		this._product = _product;
	}

	public boolean is_lotMismatch() {
		return _lotMismatch;
	}

	public void set_lotMismatch(boolean _lotMismatch) {
		this._lotMismatch = _lotMismatch;
	}

	public boolean is_onMandatoryAssortment() {
		return _onMandatoryAssortment;
	}

	public void set_onMandatoryAssortment(boolean _onMandatoryAssortment) {
		this._onMandatoryAssortment = _onMandatoryAssortment;
	}

	public BigDecimal get_prevAmount1() {
		return _prevAmount1;
	}

	public void set_prevAmount1(BigDecimal _prevAmount1) {
		this._prevAmount1 = _prevAmount1;
	}

	public Integer get_overridePositionStep() {
		return _overridePositionStep;
	}

	public void set_overridePositionStep(Integer _overridePositionStep) {
		this._overridePositionStep = _overridePositionStep;
	}

	public Adr get_adr() {
		return _adr;
	}

	public void set_adr(Adr _adr) {
		this._adr = _adr;
	}

	public PriceCalculatedValues getPriceCalculatedValues() {
		// A new object is returned when none is stored, but it is not kept. Changes made to it are
		// lost unless it is passed back through `setPriceCalculatedValues`.
		return priceCalculatedValues == null ? new PriceCalculatedValues() : priceCalculatedValues;
	}

	public void setPriceCalculatedValues(PriceCalculatedValues priceCalculatedValues) {
		this.priceCalculatedValues = priceCalculatedValues;
	}

	public BigDecimal get_prevAmount2() {
		return _prevAmount2;
	}

	public void set_prevAmount2(BigDecimal _prevAmount2) {
		this._prevAmount2 = _prevAmount2;
	}

	public List<Lot> get_lots() {
		return _lots;
	}

	public void set_lots(List<Lot> _lots) {
		this._lots = _lots;
	}

	public BigDecimal get_expectedAmount() {
		return _expectedAmount;
	}

	public void set_expectedAmount(BigDecimal _expectedAmount) {
		this._expectedAmount = _expectedAmount;
	}

	public Stock get_stock() {
		return _stock;
	}

	public void set_stock(Stock _stock) {
		// Does not push the current `_amount1` into the new stock; the stock only gets the
		// quantity at the next `set_amount1` call.
		this._stock = _stock;
	}

	public Integer get_packQty() {
		return _packQty;
	}

	public void set_packQty(Integer _packQty) {
		this._packQty = _packQty;
	}

	public Integer get_transferDiscountToErp() {
		return _transferDiscountToErp;
	}

	public void set_transferDiscountToErp(Integer _transferDiscountToErp) {
		this._transferDiscountToErp = _transferDiscountToErp;
	}

	public BigDecimal get_orderPackAmount() {
		return _orderPackAmount;
	}

	public void set_orderPackAmount(BigDecimal _orderPackAmount) {
		this._orderPackAmount = _orderPackAmount;
	}

	public Integer get_priceManuallyModified() {
		return _priceManuallyModified;
	}

	public void set_priceManuallyModified(Integer _priceManuallyModified) {
		this._priceManuallyModified = _priceManuallyModified;
	}

	public Integer get_numberOfScans() {
		// Returns 0 in place of null, so callers can unbox the result without a check; the setter
		// still accepts null and leaves the field null.
		if (_numberOfScans == null) return 0;
		return _numberOfScans;
	}

	public void set_numberOfScans(Integer _numberOfScans) {
		this._numberOfScans = _numberOfScans;
	}

	public Integer get_serviceGroupId() {
		return _serviceGroupId;
	}

	public void set_serviceGroupId(Integer _serviceGroupId) {
		this._serviceGroupId = _serviceGroupId;
	}

	public Integer get_servicePosition() {
		return _servicePosition;
	}

	public void set_servicePosition(Integer _servicePosition) {
		this._servicePosition = _servicePosition;
	}

	public String get_serviceNameFull() {
		return _serviceNameFull;
	}

	public void set_serviceNameFull(String _serviceNameFull) {
		this._serviceNameFull = _serviceNameFull;
	}

	public Integer get_serviceOrdinaryService() {
		return _serviceOrdinaryService;
	}

	public void set_serviceOrdinaryService(Integer _serviceOrdinaryService) {
		this._serviceOrdinaryService = _serviceOrdinaryService;
	}

	public BigDecimal get_discount4() {
		return _discount4;
	}

	public void set_discount4(BigDecimal _discount4) {
		this._discount4 = _discount4;
	}

	public BigDecimal get_discount5() {
		return _discount5;
	}

	public void set_discount5(BigDecimal _discount5) {
		this._discount5 = _discount5;
	}

	public boolean is_serviceWarranty() {
		return _serviceWarranty;
	}

	public void set_serviceWarranty(boolean _serviceWarranty) {
		this._serviceWarranty = _serviceWarranty;
	}

	public Integer get_serviceCounterBefore() {
		return _serviceCounterBefore;
	}

	public void set_serviceCounterBefore(Integer _serviceCounterBefore) {
		this._serviceCounterBefore = _serviceCounterBefore;
	}

	public Integer get_serviceCounterAfter() {
		// Returns 0 in place of null, while `get_serviceCounterBefore` has no such default and can
		// return null, so arithmetic using both needs a null check on the first counter.
		return _serviceCounterAfter == null ? 0 : _serviceCounterAfter;
	}

	public void set_serviceCounterAfter(Integer _serviceCounterAfter) {
		this._serviceCounterAfter = _serviceCounterAfter;
	}

	public String get_serviceSerialNumber() {
		return _serviceSerialNumber;
	}

	public void set_serviceSerialNumber(String _serviceSerialNumber) {
		this._serviceSerialNumber = _serviceSerialNumber;
	}

	public String get_workOrderId() {
		return _workOrderId;
	}

	public void set_workOrderId(String _workOrderId) {
		this._workOrderId = _workOrderId;
	}

	public boolean is_markedForDelete() {
		return _markedForDelete;
	}

	public void set_markedForDelete(boolean _markedForDelete) {
		this._markedForDelete = _markedForDelete;
	}

	public boolean is_visible() {
		return _visible;
	}

	public void set_visible(boolean _visible) {
		this._visible = _visible;
	}

	public Date get_nextServiceDate() {
		return _nextServiceDate;
	}

	public void set_nextServiceDate(Date _nextServiceDate) {
		// Stores the same `Date` instance the caller passed in, so changing that object later also
		// changes this position's value.
		this._nextServiceDate = _nextServiceDate;
	}
}
