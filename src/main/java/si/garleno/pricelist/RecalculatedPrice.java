/*
 * Wraps a PriceListTransfer and exposes its price and five discounts as strings. Each getter
 * returns null unless a transfer is set and the value is strictly positive.
 */
package si.garleno.pricelist;

import java.math.BigDecimal;

public class RecalculatedPrice {
	
	private PriceListTransfer _priceList;
	
	/**
	 * _priceList starts null, so every getter returns null until set_priceList is called.
	 */
	public RecalculatedPrice(){
		
	}
	
	/**
	 * Each nested check guards the next one. A missing transfer, a null price, or a price of zero
	 * or below all give null. Otherwise String.valueOf uses BigDecimal.toString, so 12.50 stays
	 * 12.50 with its scale, and a value such as 1E+3 keeps exponent notation.
	 */
	public String get_price() {
		String result = null;
			if (get_priceList() != null)
				if (get_priceList().get_price() != null)
					if (get_priceList().get_price().compareTo(BigDecimal.ZERO)>0)
						result = String.valueOf(get_priceList().get_price());
		return result;
	}
	
	/**
	 * The transfer's getter already maps a scale-0 zero to null. The >0 test here also drops
	 * negatives and zeros with a scale, such as 0.00.
	 */
	public String get_discount1() {
		String result = null;
			if (get_priceList() != null)
				if (get_priceList().get_discount1() != null)
					if (get_priceList().get_discount1().compareTo(BigDecimal.ZERO)>0)
						result = String.valueOf(get_priceList().get_discount1());
		return result;
	}
	public String get_discount2() {
		String result = null;
			if (get_priceList() != null)
				if (get_priceList().get_discount2() != null)
					if (get_priceList().get_discount2().compareTo(BigDecimal.ZERO)>0)
						result = String.valueOf(get_priceList().get_discount2());
		return result;
	}
	public String get_discount3() {
		String result = null;
			if (get_priceList() != null)
				if (get_priceList().get_discount3() != null)
					if (get_priceList().get_discount3().compareTo(BigDecimal.ZERO)>0)
						result = String.valueOf(get_priceList().get_discount3());
		return result;
	}
	
	/**
	 * For discounts 4 and 5 the transfer's getter passes zero through. This >0 test is the only
	 * thing that turns a zero into null.
	 */
	public String get_discount4() {
		String result = null;
			if (get_priceList() != null)
				if (get_priceList().get_discount4() != null)
					if (get_priceList().get_discount4().compareTo(BigDecimal.ZERO)>0)
						result = String.valueOf(get_priceList().get_discount4());
		return result;
	}
	
	public String get_discount5() {
		String result = null;
			if (get_priceList() != null)
				if (get_priceList().get_discount5() != null)
					if (get_priceList().get_discount5().compareTo(BigDecimal.ZERO)>0)
						result = String.valueOf(get_priceList().get_discount5());
		return result;
	}

	public PriceListTransfer get_priceList() {
		return _priceList;
	}

	public void set_priceList(PriceListTransfer _priceList) {
		this._priceList = _priceList;
	}

}
