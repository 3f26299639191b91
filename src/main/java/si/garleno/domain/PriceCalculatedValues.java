/*
 * Holds the priced result for one coded item as a mutable, serializable set of BigDecimal values,
 * mostly pairs of a value and its matching Sum field, plus product and customer discount slots one
 * to five, tax and totals. Callers fill it through setters. The class derives only three values
 * itself: the two discount totals and the with-tax total without customer discount, each computed
 * fresh from the stored fields when its getter runs. The constructor zeroes the fields those
 * discount totals add up, so they work on a fresh instance, while the unit, total and tax fields
 * stay null until set.
 */
package si.garleno.domain;

import java.io.Serializable;
import java.math.BigDecimal;

public class PriceCalculatedValues implements Serializable {
	
	/**
	 * Starts the code as an empty string and sets amount, PR00, ZAP4, every discount and customer
	 * discount value and sum, tax sum and tax-base unit price to zero. _unitPrice, _totalPrice,
	 * _totalTaxBase, _tax, _totalPriceForPay, _unitPriceWithTax and both without-customer-discount
	 * fields are left null, so their plain getters return null until a setter runs.
	 */
	public PriceCalculatedValues()
	{
		set_code("");
		set_amount(BigDecimal.ZERO);
		set_PR00(BigDecimal.ZERO);
		set_PR00Sum(BigDecimal.ZERO);
		set_ZAP4(BigDecimal.ZERO);
		set_ZAP4Sum(BigDecimal.ZERO);
		// Zeroing the five discount sums and the five customer discount sums here is what lets
		// get_productDiscountTotal and get_customerDiscountTotal add them without a null check.
		set_discount1(BigDecimal.ZERO);
		set_discount1Sum(BigDecimal.ZERO);
		set_discount2(BigDecimal.ZERO);
		set_discount2Sum(BigDecimal.ZERO);
		// Only the second product discount carries a type string; it starts empty and nothing in
		// this class reads it.
		set_discount2Type("");
		set_discount3(BigDecimal.ZERO);
		set_discount3Sum(BigDecimal.ZERO);
		set_discount4(BigDecimal.ZERO);
		set_discount4Sum(BigDecimal.ZERO);
		set_discount5(BigDecimal.ZERO);
		set_discount5Sum(BigDecimal.ZERO);
		set_customerDiscount1(BigDecimal.ZERO);
		set_customerDiscount1Sum(BigDecimal.ZERO);
		set_customerDiscount2(BigDecimal.ZERO);
		set_customerDiscount2Sum(BigDecimal.ZERO);
		set_customerDiscount3(BigDecimal.ZERO);
		set_customerDiscount3Sum(BigDecimal.ZERO);
		set_customerDiscount4(BigDecimal.ZERO);
		set_customerDiscount4Sum(BigDecimal.ZERO);
		set_customerDiscount5(BigDecimal.ZERO);
		set_customerDiscount5Sum(BigDecimal.ZERO);
		set_taxSum(BigDecimal.ZERO);
		set_taxBaseUnitPrice(BigDecimal.ZERO);
	}
  	
  public BigDecimal get_unitPrice() {
		return _unitPrice;
	}
	/**
	 * Setters store the given reference with no check, so passing null makes the matching getter
	 * return null.
	 */
	public void set_unitPrice(BigDecimal _unitPrice) {
		this._unitPrice = _unitPrice;
	}
	public BigDecimal get_totalPrice() {
		return _totalPrice;
	}
	public void set_totalPrice(BigDecimal _totalPrice) {
		this._totalPrice = _totalPrice;
	}
	public BigDecimal get_totalTaxBase() {
		return _totalTaxBase;
	}
	public void set_totalTaxBase(BigDecimal _totalTaxBase) {
		this._totalTaxBase = _totalTaxBase;
	}
	public String get_code() {
		return _code;
	}
	public void set_code(String _code) {
		this._code = _code;
	}
	public BigDecimal get_amount() {
		return _amount;
	}
	public void set_amount(BigDecimal _amount) {
		this._amount = _amount;
	}
	public BigDecimal get_PR00() {
		return _PR00;
	}
	public void set_PR00(BigDecimal _PR00) {
		this._PR00 = _PR00;
	}
	public BigDecimal get_PR00Sum() {
		return _PR00Sum;
	}
	public void set_PR00Sum(BigDecimal _PR00Sum) {
		this._PR00Sum = _PR00Sum;
	}
	public BigDecimal get_ZAP4() {
		return _ZAP4;
	}
	public void set_ZAP4(BigDecimal _ZAP4) {
		this._ZAP4 = _ZAP4;
	}
	public BigDecimal get_ZAP4Sum() {
		return _ZAP4Sum;
	}
	public void set_ZAP4Sum(BigDecimal _ZAP4Sum) {
		this._ZAP4Sum = _ZAP4Sum;
	}
	public BigDecimal get_discount2() {
		return _discount2;
	}
	public void set_discount2(BigDecimal _discount2) {
		this._discount2 = _discount2;
	}
	public BigDecimal get_discount2Sum() {
		return _discount2Sum;
	}
	public void set_discount2Sum(BigDecimal _discount2Sum) {
		this._discount2Sum = _discount2Sum;
	}
	public String get_discount2Type() {
		return _discount2Type;
	}
	public void set_discount2Type(String _discount2Type) {
		this._discount2Type = _discount2Type;
	}
	public BigDecimal get_discount1() {
		return _discount1;
	}
	public void set_discount1(BigDecimal _discount1) {
		this._discount1 = _discount1;
	}
	public BigDecimal get_discount1Sum() {
		return _discount1Sum;
	}
	/**
	 * Setting any of the five discount sums or customer discount sums to null makes the matching
	 * total getter throw NullPointerException on its next call, because those getters call add on
	 * every sum.
	 */
	public void set_discount1Sum(BigDecimal _discount1Sum) {
		this._discount1Sum = _discount1Sum;
	}
	public BigDecimal get_discount3() {
		return _discount3;
	}
	public void set_discount3(BigDecimal _discount3) {
		this._discount3 = _discount3;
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
	public BigDecimal get_discount3Sum() {
		return _discount3Sum;
	}
	public void set_discount3Sum(BigDecimal _discount3Sum) {
		this._discount3Sum = _discount3Sum;
	}
	public BigDecimal get_discount4Sum() {
		return _discount4Sum;
	}
	public void set_discount4Sum(BigDecimal _discount4Sum) {
		this._discount4Sum = _discount4Sum;
	}
	public BigDecimal get_discount5Sum() {
		return _discount5Sum;
	}
	public void set_discount5Sum(BigDecimal _discount5Sum) {
		this._discount5Sum = _discount5Sum;
	}
	public BigDecimal get_customerDiscount1() {
		return _customerDiscount1;
	}
	public void set_customerDiscount1(BigDecimal _customerDiscount1) {
		this._customerDiscount1 = _customerDiscount1;
	}
	public BigDecimal get_customerDiscount1Sum() {
		return _customerDiscount1Sum;
	}
	public void set_customerDiscount1Sum(BigDecimal _customerDiscount1Sum) {
		this._customerDiscount1Sum = _customerDiscount1Sum;
	}
	public BigDecimal get_customerDiscount2() {
		return _customerDiscount2;
	}
	public void set_customerDiscount2(BigDecimal _customerDiscount2) {
		this._customerDiscount2 = _customerDiscount2;
	}
	public BigDecimal get_customerDiscount2Sum() {
		return _customerDiscount2Sum;
	}
	public void set_customerDiscount2Sum(BigDecimal _customerDiscount2Sum) {
		this._customerDiscount2Sum = _customerDiscount2Sum;
	}
	public BigDecimal get_customerDiscount3() {
		return _customerDiscount3;
	}
	public void set_customerDiscount3(BigDecimal _customerDiscount3) {
		this._customerDiscount3 = _customerDiscount3;
	}
	public BigDecimal get_customerDiscount3Sum() {
		return _customerDiscount3Sum;
	}
	public void set_customerDiscount3Sum(BigDecimal _customerDiscount3Sum) {
		this._customerDiscount3Sum = _customerDiscount3Sum;
	}
	public BigDecimal get_customerDiscount4() {
		return _customerDiscount4;
	}
	public void set_customerDiscount4(BigDecimal _customerDiscount4) {
		this._customerDiscount4 = _customerDiscount4;
	}
	public BigDecimal get_customerDiscount4Sum() {
		return _customerDiscount4Sum;
	}
	public void set_customerDiscount4Sum(BigDecimal _customerDiscount4Sum) {
		this._customerDiscount4Sum = _customerDiscount4Sum;
	}
	public BigDecimal get_customerDiscount5() {
		return _customerDiscount5;
	}
	public void set_customerDiscount5(BigDecimal _customerDiscount5) {
		this._customerDiscount5 = _customerDiscount5;
	}
	public BigDecimal get_customerDiscount5Sum() {
		return _customerDiscount5Sum;
	}
	public void set_customerDiscount5Sum(BigDecimal _customerDiscount5Sum) {
		this._customerDiscount5Sum = _customerDiscount5Sum;
	}
  public BigDecimal get_tax() {
		return _tax;
	}
	public void set_tax(BigDecimal _tax) {
		this._tax = _tax;
	}
	public BigDecimal get_taxSum() {
		return _taxSum;
	}
	public void set_taxSum(BigDecimal _taxSum) {
		this._taxSum = _taxSum;
	}
	public BigDecimal get_taxBaseUnitPrice() {
		return _taxBaseUnitPrice;
	}
	public void set_taxBaseUnitPrice(BigDecimal _taxBaseUnitPrice) {
		this._taxBaseUnitPrice = _taxBaseUnitPrice;
	}
	public BigDecimal get_totalPriceForPay() {
		return _totalPriceForPay;
	}
	public void set_totalPriceForPay(BigDecimal _totalPriceForPay) {
		this._totalPriceForPay = _totalPriceForPay;
	}
  public BigDecimal get_unitPriceWithTax() {
		return _unitPriceWithTax;
	}
	public void set_unitPriceWithTax(BigDecimal _unitPriceWithTax) {
		this._unitPriceWithTax = _unitPriceWithTax;
	}
  private String _code;
	private BigDecimal _amount;
	private BigDecimal _PR00;
	private BigDecimal _PR00Sum;
	private BigDecimal _ZAP4;
	private BigDecimal _ZAP4Sum;
	private BigDecimal _discount1;
	private BigDecimal _discount1Sum;
	private BigDecimal _discount2;
	private BigDecimal _discount2Sum;
	private String _discount2Type;
	private BigDecimal _discount3;
	private BigDecimal _discount3Sum;
	private BigDecimal _discount4;
	private BigDecimal _discount4Sum;
	private BigDecimal _discount5;
	private BigDecimal _discount5Sum;
	private BigDecimal _customerDiscount1;
	private BigDecimal _customerDiscount1Sum;
	private BigDecimal _customerDiscount2;
	private BigDecimal _customerDiscount2Sum;
	private BigDecimal _customerDiscount3;
	private BigDecimal _customerDiscount3Sum;
	private BigDecimal _customerDiscount4;
	private BigDecimal _customerDiscount4Sum;
	private BigDecimal _customerDiscount5;
	private BigDecimal _customerDiscount5Sum;
	/**
	 * Overwritten by each call of get_productDiscountTotal; it is null before the first call and
	 * is not updated when a discount sum changes afterwards.
	 */
	private BigDecimal _productDiscountTotal;
	private BigDecimal _customerDiscountTotal;
	private BigDecimal _tax;
	private BigDecimal _taxSum;
	private BigDecimal _taxBaseUnitPrice;
	private BigDecimal _unitPrice;
	private BigDecimal _totalPrice;
	private BigDecimal _totalPriceForPay;
	private BigDecimal _totalTaxBase;
	/**
	 * Stays null unless set; its getter turns null into zero.
	 */
	private BigDecimal _totalTaxBase_withoutCustomerDiscount;
	private BigDecimal _unitPriceWithTax;
	/**
	 * Has no getter of its own and is read only by get_totalWithTax_withoutCustomerDiscount, which
	 * treats null as zero.
	 */
	private BigDecimal _totalTax_withoutCustomerDiscount;
	
	/**
	 * Adds the five product discount sums in order 1 to 5, stores the result in
	 * _productDiscountTotal and returns it. For sums 1.50, 0, 2.00, 0, 0 the result is 3.50, and
	 * the result's scale is the largest scale among the addends.
	 */
	public BigDecimal get_productDiscountTotal(){
		 _productDiscountTotal = _discount1Sum.add(_discount2Sum)
				           .add(_discount3Sum)
				           .add(_discount4Sum)
				           .add(_discount5Sum);
		return _productDiscountTotal;
	}
	
	/**
	 * Sums the five customer discount sums the same way and caches the result in
	 * _customerDiscountTotal. For example, 5.00 + 1.25 + 0 + 0 + 0 gives 6.25.
	 */
	public BigDecimal get_customerDiscountTotal(){
		_customerDiscountTotal = _customerDiscount1Sum.add(_customerDiscount2Sum)
						  				.add(_customerDiscount3Sum)
						  				.add(_customerDiscount4Sum)
						  				.add(_customerDiscount5Sum);
	   return _customerDiscountTotal;
	}
	
	/**
	 * Returns zero rather than null when no value was set, so callers can add the result directly.
	 */
	public BigDecimal get_totalTaxBase_withoutCustomerDiscount() {
		if (_totalTaxBase_withoutCustomerDiscount != null)
		{
			return _totalTaxBase_withoutCustomerDiscount;
		}
		else
		{
			return BigDecimal.ZERO;
		}
	}


	public void set_totalTaxBase_withoutCustomerDiscount(BigDecimal totalTaxBase_withoutCustomerDiscount) {
		this._totalTaxBase_withoutCustomerDiscount = totalTaxBase_withoutCustomerDiscount;
	}
	
	/**
	 * Adds the tax without customer discount to the matching tax base, counting a null tax as
	 * zero. A null base makes the whole result zero even when a tax was set: base 100.00 with tax
	 * 22.00 gives 122.00, but base null with tax 22.00 gives 0.
	 */
	public BigDecimal get_totalWithTax_withoutCustomerDiscount() {
		if (_totalTaxBase_withoutCustomerDiscount != null)
		{
			return (_totalTaxBase_withoutCustomerDiscount.add((_totalTax_withoutCustomerDiscount != null)? _totalTax_withoutCustomerDiscount : BigDecimal.ZERO));
		}
		else
		{
			return BigDecimal.ZERO;
		}
	}

	public void set_totalTax_withoutCustomerDiscount(BigDecimal _totalTax_withoutCustomerDiscount) {
		this._totalTax_withoutCustomerDiscount = _totalTax_withoutCustomerDiscount;
	}
}
