/*
 * Holds summed figures for a whole set of prices: tax base, amount to pay, tax, discount, gross
 * price and position base, three maps keyed by BigDecimal, and separate sums for five position
 * discounts and five customer or document discounts. Every sum starts at zero and every map starts
 * empty, so a caller can add to them straight away. The class does no accumulating itself and only
 * derives the two discount totals on request. The maps are handed out by reference, so callers
 * fill them through the getters.
 */
package si.garleno.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.LinkedHashMap;

public class PriceSumValues implements Serializable{
	
	/**
	 * Creates three separate empty LinkedHashMap instances, so the tax, tax base and gross maps
	 * never share storage, and each map iterates its entries in the order keys were first
	 * inserted.
	 */
	public PriceSumValues()
	{
		set_sumTaxBase(BigDecimal.ZERO);
		set_sumPriceForPay(BigDecimal.ZERO);
		set_sumTax(BigDecimal.ZERO);
		set_sumDiscount(BigDecimal.ZERO);
		set_sumBrutPrice(BigDecimal.ZERO);
		set_positionSumBase(BigDecimal.ZERO);
		set_taxValues(new LinkedHashMap<BigDecimal, BigDecimal>());
		set_taxBaseValues(new LinkedHashMap<BigDecimal, BigDecimal>());
		set_taxBrutValues(new LinkedHashMap<BigDecimal, BigDecimal>());
	}
	
	private BigDecimal _sumTaxBase;
	private BigDecimal _sumPriceForPay;
	private BigDecimal _sumTax;
	private BigDecimal _sumDiscount;
	private BigDecimal _sumBrutPrice;
	private BigDecimal _positionSumBase;
	/**
	 * Keyed by BigDecimal, whose equals compares scale as well as value, so 22 and 22.00 would
	 * become two separate entries.
	 */
	private LinkedHashMap<BigDecimal,BigDecimal> _taxValues;
	private LinkedHashMap<BigDecimal,BigDecimal> _taxBaseValues;
	private LinkedHashMap<BigDecimal,BigDecimal> _taxBrutValues;
	//Position discount start
	private BigDecimal _sumPositionDiscount1 = BigDecimal.ZERO;
	/**
	 * These discount sums are zeroed by their field initializers, which run before the constructor
	 * body, so none of them is null on a new instance.
	 */
	private BigDecimal _sumPositionDiscount2 = BigDecimal.ZERO;
	private BigDecimal _sumPositionDiscount3 = BigDecimal.ZERO;
	private BigDecimal _sumPositionDiscount4 = BigDecimal.ZERO;
	private BigDecimal _sumPositionDiscount5 = BigDecimal.ZERO;
	//Customer / document discount start
	private BigDecimal _sumCustomerDiscount1 = BigDecimal.ZERO;
	private BigDecimal _sumCustomerDiscount2 = BigDecimal.ZERO;
	private BigDecimal _sumCustomerDiscount3 = BigDecimal.ZERO;
	private BigDecimal _sumCustomerDiscount4 = BigDecimal.ZERO;
	private BigDecimal _sumCustomerDiscount5 = BigDecimal.ZERO;
	private BigDecimal _sumPositionDiscountTotal = BigDecimal.ZERO;
	private BigDecimal _sumDocumentDiscountTotal = BigDecimal.ZERO;
	
	public BigDecimal get_sumTaxBase() {
		return _sumTaxBase;
	}
	public void set_sumTaxBase(BigDecimal _sumTaxBase) {
		this._sumTaxBase = _sumTaxBase;
	}
	public BigDecimal get_sumPriceForPay() {
		return _sumPriceForPay;
	}
	public void set_sumPriceForPay(BigDecimal _sumPriceForPay) {
		this._sumPriceForPay = _sumPriceForPay;
	}
	public BigDecimal get_sumTax() {
		return _sumTax;
	}
	public void set_sumTax(BigDecimal _sumTax) {
		this._sumTax = _sumTax;
	}
	public BigDecimal get_sumDiscount() {
		return _sumDiscount;
	}
	public void set_sumDiscount(BigDecimal _sumDiscount) {
		this._sumDiscount = _sumDiscount;
	}
	/**
	 * Returns the live map, not a copy, so entries put through the returned reference change this
	 * object.
	 */
	public LinkedHashMap<BigDecimal, BigDecimal> get_taxValues() {
		return _taxValues;
	}
	public void set_taxValues(LinkedHashMap<BigDecimal, BigDecimal> _taxValues) {
		this._taxValues = _taxValues;
	}
	public LinkedHashMap<BigDecimal, BigDecimal> get_taxBaseValues() {
		return _taxBaseValues;
	}
	public void set_taxBaseValues(LinkedHashMap<BigDecimal, BigDecimal> _taxBaseValues) {
		this._taxBaseValues = _taxBaseValues;
	}
	public BigDecimal get_sumBrutPrice() {
		return _sumBrutPrice;
	}
	public void set_sumBrutPrice(BigDecimal _sumBrutPrice) {
		this._sumBrutPrice = _sumBrutPrice;
	}
	public BigDecimal get_positionSumBase() {
		return _positionSumBase;
	}
	public void set_positionSumBase(BigDecimal _positionSumBase) {
		this._positionSumBase = _positionSumBase;
	}
	public LinkedHashMap<BigDecimal, BigDecimal> get_taxBrutValues() {
		return _taxBrutValues;
	}
	public void set_taxBrutValues(LinkedHashMap<BigDecimal, BigDecimal> _taxBrutValues) {
		this._taxBrutValues = _taxBrutValues;
	}
	public BigDecimal get_sumPositionDiscount1() {
		return _sumPositionDiscount1;
	}

	/**
	 * Replaces the stored sum rather than adding to it; to accumulate, a caller reads the current
	 * sum, adds the new amount and sets the result.
	 */
	public void set_sumPositionDiscount1(BigDecimal _sumPositionDiscount1) {
		this._sumPositionDiscount1 = _sumPositionDiscount1;
	}

	public BigDecimal get_sumPositionDiscount2() {
		return _sumPositionDiscount2;
	}

	public void set_sumPositionDiscount2(BigDecimal _sumPositionDiscount2) {
		this._sumPositionDiscount2 = _sumPositionDiscount2;
	}

	


	public BigDecimal get_sumPositionDiscount3() {
		return _sumPositionDiscount3;
	}

	public void set_sumPositionDiscount3(BigDecimal _sumPositionDiscount3) {
		this._sumPositionDiscount3 = _sumPositionDiscount3;
	}

	public BigDecimal get_sumPositionDiscount4() {
		return _sumPositionDiscount4;
	}

	public void set_sumPositionDiscount4(BigDecimal _sumPositionDiscount4) {
		this._sumPositionDiscount4 = _sumPositionDiscount4;
	}

	public BigDecimal get_sumPositionDiscount5() {
		return _sumPositionDiscount5;
	}

	public void set_sumPositionDiscount5(BigDecimal _sumPositionDiscount5) {
		this._sumPositionDiscount5 = _sumPositionDiscount5;
	}

	

	public BigDecimal get_sumCustomerDiscount1() {
		return _sumCustomerDiscount1;
	}

	public void set_sumCustomerDiscount1(BigDecimal _sumCustomerDiscount1) {
		this._sumCustomerDiscount1 = _sumCustomerDiscount1;
	}

	public BigDecimal get_sumCustomerDiscount2() {
		return _sumCustomerDiscount2;
	}

	public void set_sumCustomerDiscount2(BigDecimal _sumCustomerDiscount2) {
		this._sumCustomerDiscount2 = _sumCustomerDiscount2;
	}

	public BigDecimal get_sumCustomerDiscount3() {
		return _sumCustomerDiscount3;
	}

	public void set_sumCustomerDiscount3(BigDecimal _sumCustomerDiscount3) {
		this._sumCustomerDiscount3 = _sumCustomerDiscount3;
	}

	public BigDecimal get_sumCustomerDiscount4() {
		return _sumCustomerDiscount4;
	}

	public void set_sumCustomerDiscount4(BigDecimal _sumCustomerDiscount4) {
		this._sumCustomerDiscount4 = _sumCustomerDiscount4;
	}

	public BigDecimal get_sumCustomerDiscount5() {
		return _sumCustomerDiscount5;
	}

	public void set_sumCustomerDiscount5(BigDecimal _sumCustomerDiscount5) {
		this._sumCustomerDiscount5 = _sumCustomerDiscount5;
	}
	
	/**
	 * Computes the total on every call from the five position discount sums. For 1.00, 2.00, 0, 0,
	 * 0.50 it returns 3.50; a sum set to null makes it throw NullPointerException.
	 */
	public BigDecimal get_sumPositionDiscountTotal()
	{
		return _sumPositionDiscount1.add(_sumPositionDiscount2)
									.add(_sumPositionDiscount3)
									.add(_sumPositionDiscount4)
									.add(_sumPositionDiscount5);
	}
	
	/**
	 * Sums the five customer discount sums the same way on each call. For example, 3.00, 1.00, 0,
	 * 0, 0 gives 4.00.
	 */
	public BigDecimal get_sumDocumentDiscountTotal()
	{
		return _sumCustomerDiscount1.add(_sumCustomerDiscount2)
									.add(_sumCustomerDiscount3)
									.add(_sumCustomerDiscount4)
									.add(_sumCustomerDiscount5);
	}

}
