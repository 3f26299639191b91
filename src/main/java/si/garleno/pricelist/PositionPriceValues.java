/*
 * Serializable holder of per-code price figures: an amount, the values PR00, ZAP4, discount2,
 * discount1 and tax, each paired with a matching Sum field, and a type string that only discount2
 * has. No method here computes anything. Each Sum holds whatever a caller sets, and nothing here
 * links it to its base value or to the amount.
 */
package si.garleno.pricelist;

import java.io.Serializable;
import java.math.BigDecimal;

public class PositionPriceValues implements Serializable{
	
	private String _code;
	private BigDecimal _amount;
	private BigDecimal _PR00;
	private BigDecimal _PR00Sum;
	private BigDecimal _ZAP4;
	private BigDecimal _ZAP4Sum;
	private BigDecimal _discount2;
	private BigDecimal _discount2Sum;
	/**
	 * Only discount2 carries a type string; discount1 has no matching type field.
	 */
	private String _discount2Type;
	private BigDecimal _discount1;
	private BigDecimal _discount1Sum;
	private BigDecimal _tax;
	private BigDecimal _taxSum;
	
	/**
	 * Every BigDecimal starts at BigDecimal.ZERO and every string at empty. No getter returns null
	 * unless a setter was given null. BigDecimal.ZERO has scale 0, so compare these values with
	 * compareTo rather than equals: a later value of 0.00 equals zero under compareTo but not
	 * under equals.
	 */
	public PositionPriceValues(){
		set_code("");
		set_amount(BigDecimal.ZERO);
		set_PR00(BigDecimal.ZERO);
		set_PR00Sum(BigDecimal.ZERO);
		set_ZAP4(BigDecimal.ZERO);
		set_ZAP4Sum(BigDecimal.ZERO);
		set_discount2(BigDecimal.ZERO);
		set_discount2Sum(BigDecimal.ZERO);
		set_discount2Type("");
		set_discount1(BigDecimal.ZERO);
		set_discount1Sum(BigDecimal.ZERO);
		set_tax(BigDecimal.ZERO);
		set_taxSum(BigDecimal.ZERO);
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
	public void set_discount1Sum(BigDecimal _discount1Sum) {
		this._discount1Sum = _discount1Sum;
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
	
	

}
