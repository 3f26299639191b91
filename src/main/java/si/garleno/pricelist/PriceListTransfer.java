/*
 * Parcelable result of a price list lookup. It holds a price, a base price, five discounts, three
 * discount type strings, an error message and number, and three flags. writeToParcel and the
 * Parcel constructor must handle the same fields in the same order, and CREATOR exposes that
 * constructor to the platform. The getters for discounts 1 to 3 and their type strings turn a zero
 * or empty value into null. The getters for discounts 4 and 5 return the stored value as is.
 */
package si.garleno.pricelist;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class PriceListTransfer implements Parcelable {
	
	private BigDecimal _price;
	private BigDecimal _basePrice;
	private BigDecimal _discount1;
	private BigDecimal _discount2;
	private BigDecimal _discount3;
	private BigDecimal _discount4;
	private BigDecimal _discount5;
	private String _discountType1;
	private String _discountType2;
	private String _discountType3;
	private String _errorMessage;
	private int _errorNumber;
	private Boolean _packing;
	private Boolean _ignoreCustomerDiscount;
	private Boolean _useContractRabateZero;
	
	/**
	 * The error number starts at 0, the error message is empty and the flags are false. Prices,
	 * discounts and type strings start null.
	 */
	public PriceListTransfer(){
		_errorMessage = "";
		_errorNumber = 0;
		_packing = false;
		_ignoreCustomerDiscount = false;
		_useContractRabateZero = false;
	}
	
	public BigDecimal get_price() {
		return _price;
	}
	public void set_price(BigDecimal price) {
		this._price = price;
	}
	public BigDecimal get_basePrice() {
		return _basePrice;
	}
	public void set_basePrice(BigDecimal _basePrice) {
		this._basePrice = _basePrice;
	}	
	public BigDecimal get_discount1() {
		// BigDecimal.equals compares scale as well as value. A stored 0 therefore returns null,
		// but a stored 0.00 fails the test and is returned unchanged. A stored null also comes
		// back as null.
		if (BigDecimal.ZERO.equals(_discount1))
			return null;
		else			
			return _discount1;
	}
	public void set_discount1(BigDecimal discount1) {
		this._discount1 = discount1;
	}
	public BigDecimal get_discount2() {
		if (BigDecimal.ZERO.equals(_discount2))
			return null;
		else			
			return _discount2;
	}
	public void set_discount2(BigDecimal discount2) {
		this._discount2 = discount2;
	}
	public BigDecimal get_discount3() {
		if (BigDecimal.ZERO.equals(_discount3))
			return null;
		else			
			return _discount3;
	}
	public void set_discount3(BigDecimal discount3) {
		this._discount3 = discount3;
	}
	public String get_discountType1() {
		// "".equals is null-safe: an empty string becomes null, and a null stays null.
		if ("".equals(_discountType1))
			return null;
		else			
			return _discountType1;
	}
	public void set_discountType1(String discountType1) {
		this._discountType1 = discountType1;
	}
	public String get_discountType2() {
		if ("".equals(_discountType2))
			return null;
		else			
			return _discountType2;
	}
	public void set_discountType2(String discountType2) {
		this._discountType2 = discountType2;
	}
	public String get_discountType3() {
		if ("".equals(_discountType3))
			return null;
		else			
			return _discountType3;
	}
	public void set_discountType3(String discountType3) {
		this._discountType3 = discountType3;
	}
	public String get_errorMessage() {
		return _errorMessage;
	}
	public void set_errorMessage(String _errorMessage) {
		this._errorMessage = _errorMessage;
	}
	public int get_errorNumber() {
		return _errorNumber;
	}
	public void set_errorNumber(int _errorNumber) {
		this._errorNumber = _errorNumber;
	}

	public Boolean is_packing() {
		return _packing;
	}

	public void set_packing(Boolean _packing) {
		this._packing = _packing;
	}

	public Boolean get_ignoreCustomerDiscount() {
		return _ignoreCustomerDiscount;
	}

	public void set_ignoreCustomerDiscount(Boolean _ignoreCustomerDiscount) {
		this._ignoreCustomerDiscount = _ignoreCustomerDiscount;
	}

  /**
   * The platform calls createFromParcel to rebuild an object written by writeToParcel, and
   * newArray to allocate typed arrays.
   */
  public static final Parcelable.Creator<PriceListTransfer> CREATOR 
  = new Parcelable.Creator<PriceListTransfer>() {
		
		public PriceListTransfer createFromParcel(Parcel in) {
		    return new PriceListTransfer(in);
		}

		public PriceListTransfer[] newArray(int size) {
		    return new PriceListTransfer[size];
		}
	};
	
	@Override
    public int describeContents() {
      return 0;
    }

	@Override
  	public void writeToParcel(Parcel dest, int flags) {
		// writeSerializable accepts null BigDecimals, and readSerializable returns them as null.
		// The fields are written in declaration order, and the Parcel constructor must read them
		// back in exactly this order.
		dest.writeSerializable(_price);
		dest.writeSerializable(_basePrice);
		dest.writeSerializable(_discount1);
		dest.writeSerializable(_discount2);
		dest.writeSerializable(_discount3);
		dest.writeSerializable(_discount4);
		dest.writeSerializable(_discount5);
		dest.writeString(_discountType1);
		dest.writeString(_discountType2);
		dest.writeString(_discountType3);
		dest.writeString(_errorMessage);
		dest.writeInt(_errorNumber);
		// writeValue keeps a null Boolean distinct from false. writeBoolean would lose that
		// distinction.
		dest.writeValue(_packing);
		dest.writeValue(_ignoreCustomerDiscount);
  }
	
	/**
	 * Reads in the same order writeToParcel wrote. Adding a field means inserting the write and
	 * the read at the same position in both methods, or every later value is read into the wrong
	 * field.
	 */
	protected PriceListTransfer(Parcel in) {
		_price = (BigDecimal) in.readSerializable();
		_basePrice = (BigDecimal) in.readSerializable();
		_discount1 = (BigDecimal) in.readSerializable();
		_discount2 = (BigDecimal) in.readSerializable();
		_discount3 = (BigDecimal) in.readSerializable();
		_discount4 = (BigDecimal) in.readSerializable();
		_discount5 = (BigDecimal) in.readSerializable();
		_discountType1 = in.readString();
		_discountType2 = in.readString();
		_discountType3 = in.readString();
		_errorMessage = in.readString();
		_errorNumber = in.readInt();
		// readValue needs a class loader to rebuild the Boolean; the one that loaded Boolean is
		// used.
		_packing = (Boolean) in.readValue(Boolean.class.getClassLoader());
		_ignoreCustomerDiscount = (Boolean) in.readValue(Boolean.class.getClassLoader());
  }

	/**
	 * Unlike discounts 1 to 3, a zero is returned here rather than turned into null.
	 */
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

	
  
}
