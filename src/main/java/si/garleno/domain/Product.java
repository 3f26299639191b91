/*
 * Holds one product's data as a serializable bean: codes, categories, groups, custom text fields,
 * barcodes, prices, discounts, tax, pack sizes, units, stock amounts, serials and a GS1 result.
 * Almost all of it is reached through plain get/set pairs. A few getters derive their value
 * instead of returning a field: pack sizes and the ADR factor fall back to one, the price with tax
 * is computed from price1 and tax, and the traceability and bookkeeping enums are parsed from
 * stored strings. The short-title map given at construction is applied when the full name is set,
 * so it must be in place before set_name_full is called.
 */
package si.garleno.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import si.garleno.supportclasses.IFC;

/**
 * Implements Serializable, so serializing a Product also writes the Serial elements of _serials
 * and the GS1 in _gs1Result; their classes must be serializable too, or writing fails with
 * NotSerializableException.
 */
public class Product implements Serializable{
    // Product fields
    private String _addParam1;
    private String _addParam2;
    private String _addParam3;
    private String _addParam4;
    private Integer _adrCategory;
    private String _categ1;
    private String _categ2;
    private String _categ3;
    private String _categ4;
    private String _categ5;
    private Date _change;
    private String _code;
    private String _comparisonCode;
    /**
     * Kept as text rather than a number; nothing in this class parses it.
     */
    private String _count;
    private String _customField1;
    private String _customField2;
    private String _customField3;
    private String _customField4;
    private String _customField5;
    private String _customField6;
    private String _customField7;
    private String _customField8;
    private String _customField9;
    private String _customField10;
    private String _customField11;
    private String _customField12;
    private String _customField13;
    private String _defaultBarcode;
    private String _defaultPackageBarcode;
    private String _customerBarcode;
    private String _externalSupllierCode;
    private BigDecimal _discount;
    private BigDecimal _discount2;
    /**
     * Together with _code and _type, this is part of the identity checked by equals(Product); as
     * an int it reads 0 until set.
     */
    private int _firm;
    private int _fixedAsset;
    private String _fixedAssetSerial;
    private String _name_full;
    private Integer _overridePack;
    /**
     * Raw pack sizes, which may be null or zero; get_productPack and get_productPack2 turn either
     * case into one on read.
     */
    private BigDecimal _pack;
    private BigDecimal _pack2;
    private BigDecimal _price1;
    private BigDecimal _price2;
    private BigDecimal _price3;
    private BigDecimal _priceMpc;
    private BigDecimal _priceSuggMin;
    private BigDecimal _priceSuggMax;
    /**
     * Read as a percentage by get_priceWithTax, which divides it by 100, so 22 means 22%.
     */
    private BigDecimal _tax;

    private Integer _packUnitType;
    private String _packUnitTitle;
    private String _proClass;
    private String _proGroup1;
    private String _proGroup2;
    private String _proGroup3;
    private String _proGroup4;
    private Integer _serviceCounter;
    private String _serviceSerial;
    private int _status;
    private int _type;
    private Integer _task;
    private Integer _tIdd;
    private Integer _unitType;
    private String _unitTitle;
    /**
     * Text source for get_product_bookkeeping_type, which parses it on every call.
     */
    private String _bookkeepingType;
    private IFC.BOOKKEEPING_TYPE _product_bookkeeping_type;
    private IFC.PRODUCT_TRACEABILITY_TYPE _product_traceability_type;
    private BigDecimal _stockAmount;
    private BigDecimal _receiveWarehouseStockAmount;

    private BigDecimal _issueWarehouseStockAmount;
    private ArrayList<Serial> _serials;
    /**
     * Maps a substring to its replacement and is applied by set_name_full; when null or empty,
     * names are stored as given.
     */
    private HashMap<String, String> _shortTitles;

    /**
     * Returns the boxed value, which is null until set, so unboxing it into a boolean without a
     * check throws NullPointerException.
     */
    public Boolean get_mandatoryInputForCounterAndSerial() {
        return _mandatoryInputForCounterAndSerial;
    }

    public void set_mandatoryInputForCounterAndSerial(Boolean _mandatoryInputForCounterAndSerial) {
        this._mandatoryInputForCounterAndSerial = _mandatoryInputForCounterAndSerial;
    }

    private Boolean _mandatoryInputForCounterAndSerial;
    /**
     * Its getter reads null back as one, but a stored zero is kept as zero.
     */
    private BigDecimal _adrCategoryAmountFactor;

    /**
     * Primitive, so it reads 0 until set.
     */
    private int _lotDateExpiresWarning;

    private String _productIdentifier;

    public String get_productIdentifier() {
        return _productIdentifier;
    }

    public void set_productIdentifier(String _productIdentifier) {
        this._productIdentifier = _productIdentifier;
    }

    public String get_comparisonCode() {
        return _comparisonCode;
    }

    public void set_comparisonCode(String _comparisonCode) {
        this._comparisonCode = _comparisonCode;
    }

    /**
     * Is false until set; it and _xtraInfo_serial are stored independently, and no check ties one
     * to the other.
     */
    private boolean _xtraInfo_isSerial;
    private String _xtraInfo_serial;
    private GS1 _gs1Result;
    private String photoGUID;

    public String get_photoGUID() {
        return photoGUID;
    }

    public void set_photoGUID(String photoGUID) {
        this.photoGUID = photoGUID;
    }

    /**
     * Keeps the given map itself rather than a copy, so later edits to that map affect later
     * set_name_full calls. Passing null gives the same behaviour as the no-argument constructor.
     */
    public Product(HashMap<String, String> shortTitles) {
        set_shortTitles(shortTitles);
    }

    /**
     * With no short-title map, set_name_full stores names unchanged.
     */
    public Product() { set_shortTitles(null); }

    /**
     * Two products match when both codes are null, or when the codes are equal ignoring case and
     * firm and type are also equal. A null argument, or exactly one null code, gives false.
     * Example: codes "AB1" and "ab1" with firm 3 and type 1 on both give true; firm 3 against firm
     * 4 gives false. The parameter type is Product, so this overloads equals(Object) rather than
     * overriding it, and collections and Objects.equals use the Object version, which compares by
     * identity.
     */
    public boolean equals(Product prod) {
        if (prod == null) {
            return false;
        } else if (prod.get_code() == null) {
            return get_code() == null;
        } else if (get_code() == null) {
            return prod.get_code() == null;
        } else if (prod.get_code() != null && get_code() != null) {
            return get_code().equalsIgnoreCase(prod.get_code()) && get_firm() == prod.get_firm() && get_type() == prod.get_type();
        } else {
            return false;
        }
    }

    public int get_fixedAsset() {
        return _fixedAsset;
    }

    public void set_fixedAsset(int _fixedAsset) {
        this._fixedAsset = _fixedAsset;
    }

    public String get_code() {
        return _code;
    }

    public void set_code(String _code) {
        this._code = _code;
    }

    public int get_firm() {
        return _firm;
    }

    public void set_firm(int _firm) {
        this._firm = _firm;
    }

    public int get_type() {
        return _type;
    }

    public void set_type(int _type) {
        this._type = _type;
    }

    public Integer get_task() {
        return _task;
    }

    public void set_task(Integer _task) {
        this._task = _task;
    }

    public Integer get_tIdd() { return _tIdd; }

    public void set_tIdd(Integer _tIdd) { this._tIdd = _tIdd; }

    public Date get_change() {
        return _change;
    }

    public void set_change(Date _change) {
        this._change = _change;
    }

    public String get_name_full() {
        return _name_full;
    }

    /**
     * Before storing, every occurrence of each map key in the name is replaced literally by its
     * value. Example: the map {"abc" -> "x"} turns "abc abc 1" into "x x 1". Keys are applied in
     * HashMap iteration order, which is unspecified, so if one replacement creates or removes
     * another key's text, the result depends on that order.
     */
    public void set_name_full(String _name_full) {
        // Replacements happen only if the map was set first, through the constructor or
        // set_shortTitles. With a null or empty map, the name is stored exactly as passed, null
        // included.
        if (_shortTitles != null && _shortTitles.size() > 0) {
            for (String key : _shortTitles.keySet()) {
                _name_full = _name_full.replace(key, _shortTitles.get(key));
            }
        }
        this._name_full = _name_full;
    }

    public String get_fixedAssetSerial() {
        return _fixedAssetSerial;
    }

    public void set_fixedAssetSerial(String _fixedAssetSerial) {
        this._fixedAssetSerial = _fixedAssetSerial;
    }

    public String get_serviceSerial() {
        return _serviceSerial;
    }

    public void set_serviceSerial(String _serviceSerial) {
        this._serviceSerial = _serviceSerial;
    }

    public Integer get_adrCategory() {
        return _adrCategory;
    }

    public void set_adrCategory(Integer _adrCategory) {
        this._adrCategory = _adrCategory;
    }

    public Integer get_serviceCounter() {
        return _serviceCounter;
    }

    public void set_serviceCounter(Integer _serviceCounter) {
        this._serviceCounter = _serviceCounter;
    }

    public String get_categ1() {
        return _categ1;
    }

    public void set_categ1(String _categ1) {
        this._categ1 = _categ1;
    }

    public String get_categ2() {
        return _categ2;
    }

    public void set_categ2(String _categ2) {
        this._categ2 = _categ2;
    }

    /**
     * Besides its plain use, this value decides what get_product_traceability_type returns, so
     * changing it changes the reported traceability.
     */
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

    public String get_addParam3() {
        return _addParam3;
    }

    public void set_addParam3(String _addParam3) {
        this._addParam3 = _addParam3;
    }

    public String get_addParam4() {
        return _addParam4;
    }

    public void set_addParam4(String _addParam4) {
        this._addParam4 = _addParam4;
    }

    public Integer get_unitType() {
        return _unitType;
    }

    public void set_unitType(Integer _unitType) {
        this._unitType = _unitType;
    }

    public Integer get_packUnitType() {
        return _packUnitType;
    }

    public void set_packUnitType(Integer _packUnitType) {
        this._packUnitType = _packUnitType;
    }

    public int get_status() {
        return _status;
    }

    public void set_status(int _status) {
        this._status = _status;
    }

    /**
     * Source price for get_priceWithTax; no scale or rounding is applied when it is set.
     */
    public BigDecimal get_price1() {
        return _price1;
    }

    public void set_price1(BigDecimal _price1) {
        this._price1 = _price1;
    }

    public BigDecimal get_price2() {
        return _price2;
    }

    public void set_price2(BigDecimal _price2) {
        this._price2 = _price2;
    }

    public BigDecimal get_price3() {
        return _price3;
    }

    public void set_price3(BigDecimal _price3) {
        this._price3 = _price3;
    }

    public BigDecimal get_priceMpc() {
        return _priceMpc;
    }

    public void set_priceMpc(BigDecimal _priceMpc) {
        this._priceMpc = _priceMpc;
    }

    public BigDecimal get_tax() {
        return _tax;
    }

    /**
     * get_priceWithTax reads this as a percentage; a null or zero tax there returns the price
     * without tax.
     */
    public void set_tax(BigDecimal _tax) {
        this._tax = _tax;
    }

    /**
     * This returns price1 grossed up by the tax percentage. Example: price1 10.00 and tax 22 give
     * a multiplier of 1.2200; 10.00 × 1.2200 = 12.200000, which is returned as 12.20. A null
     * price1 is returned as null.
     */
    public BigDecimal get_priceWithTax(){
        BigDecimal price1 = this.get_price1();
        // Tax is divided by 100 to four decimals before use, so a tax of 9.5 becomes 0.0950, and
        // any further digits of that fraction are rounded half up.
        final BigDecimal tax = this.get_tax();

        // A null price, a null tax, or a tax equal to zero at any scale (compareTo ignores scale)
        // returns price1 as it is, keeping its own scale instead of forcing two decimals.
        if(price1==null || tax==null || tax.compareTo(BigDecimal.ZERO)==0){
            return price1;
        }
        // v = 1 + tax/100
        BigDecimal taxMultiplier = BigDecimal.ONE.add(
                tax.divide(BigDecimal.valueOf(100), 4, BigDecimal.ROUND_HALF_UP)
        );

        // The product's scale is the sum of the two operands' scales, e.g. 2 plus 4 gives 6, which
        // is why it is rounded below.
        BigDecimal priceWithTax = price1.multiply(taxMultiplier);
        // zachovaj konverzije do 2 decimalk
        int maxScale = Math.max(2, price1.scale());
        return priceWithTax.setScale(maxScale, BigDecimal.ROUND_HALF_UP);

    }

    /**
     * Never returns null or zero: a missing pack, or a zero pack at any scale, reads as one, so
     * callers can divide by the result directly. Example: pack 0.000 gives 1; pack 12 gives 12.
     */
    public BigDecimal get_productPack() {
        if ((_pack == null) || (_pack.compareTo(BigDecimal.ZERO) == 0)) {
            return BigDecimal.ONE;
        } else {
            return _pack;
        }
    }

    /**
     * Applies the same fallback as get_productPack to the second pack size.
     */
    public BigDecimal get_productPack2() {
        if ((_pack2 == null) || (_pack2.compareTo(BigDecimal.ZERO) == 0)) {
            return BigDecimal.ONE;
        } else {
            return _pack2;
        }
    }

    /**
     * Stores the raw value; the substitution of one happens only on read, so a stored zero or null
     * stays in the field.
     */
    public void set_productPack(BigDecimal _pack) {
        this._pack = _pack;
    }

    public void set_productPack2(BigDecimal _pack2) {
        this._pack2 = _pack2;
    }

    public String get_proClass() {
        return _proClass;
    }

    public void set_proClass(String _proClass) {
        this._proClass = _proClass;
    }

    public String get_proGroup1() {
        return _proGroup1;
    }

    public void set_proGroup1(String _proGroup1) {
        this._proGroup1 = _proGroup1;
    }

    public String get_proGroup2() {
        return _proGroup2;
    }

    public void set_proGroup2(String _proGroup2) {
        this._proGroup2 = _proGroup2;
    }

    public String get_proGroup3() {
        return _proGroup3;
    }

    public void set_proGroup3(String _proGroup3) {
        this._proGroup3 = _proGroup3;
    }

    public String get_proGroup4() {
        return _proGroup4;
    }

    public void set_proGroup4(String _proGroup4) {
        this._proGroup4 = _proGroup4;
    }

    public BigDecimal get_priceSuggMin() {
        return _priceSuggMin;
    }

    public void set_priceSuggMin(BigDecimal _priceSuggMin) {
        this._priceSuggMin = _priceSuggMin;
    }

    public BigDecimal get_priceSuggMax() {
        return _priceSuggMax;
    }

    public void set_priceSuggMax(BigDecimal _priceSuggMax) {
        this._priceSuggMax = _priceSuggMax;
    }

    public String get_count() {
        return _count;
    }

    public void set_count(String _count) {
        this._count = _count;
    }

    public String get_categ3() {
        return _categ3;
    }

    public void set_categ3(String _categ3) {
        this._categ3 = _categ3;
    }

    public String get_categ4() {
        return _categ4;
    }

    public void set_categ4(String _categ4) {
        this._categ4 = _categ4;
    }

    public String get_categ5() {
        return _categ5;
    }

    public void set_categ5(String _categ5) {
        this._categ5 = _categ5;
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

    public String get_customField1() {
        return _customField1;
    }

    public void set_customField1(String _customField1) {
        this._customField1 = _customField1;
    }

    public String get_customField2() {
        return _customField2;
    }

    public void set_customField2(String _customField2) {
        this._customField2 = _customField2;
    }

    public String get_customField3() {
        return _customField3;
    }

    public void set_customField3(String _customField3) {
        this._customField3 = _customField3;
    }

    public String get_customField4() {
        return _customField4;
    }

    public void set_customField4(String _customField4) {
        this._customField4 = _customField4;
    }

    public String get_customField5() {
        return _customField5;
    }

    public void set_customField5(String _customField5) {
        this._customField5 = _customField5;
    }

    public String get_customField6() {
        return _customField6;
    }

    public void set_customField6(String _customField6) {
        this._customField6 = _customField6;
    }

    public String get_customField7() {
        return _customField7;
    }

    public void set_customField7(String _customField7) {
        this._customField7 = _customField7;
    }

    public String get_customField8() {
        return _customField8;
    }

    public void set_customField8(String _customField8) {
        this._customField8 = _customField8;
    }

    public String get_customField9() {
        return _customField9;
    }

    public void set_customField9(String _customField9) {
        this._customField9 = _customField9;
    }

    public String get_bookkeepingType() { return _bookkeepingType; }

    public void set_bookkeepingType(String _bookkeepingType) { this._bookkeepingType = _bookkeepingType; }

    public String get_customField10() {
        return _customField10;
    }

    public void set_customField10(String _customField10) {
        this._customField10 = _customField10;
    }

    public String get_customField11() {
        return _customField11;
    }

    public void set_customField11(String _customField11) {
        this._customField11 = _customField11;
    }

    public String get_customField12() {
        return _customField12;
    }

    public void set_customField12(String _customField12) {
        this._customField12 = _customField12;
    }

    public String get_customField13() {
        return _customField13;
    }

    public void set_customField13(String _customField13) {
        this._customField13 = _customField13;
    }

    public String get_unitTitle() {
        return _unitTitle;
    }

    public void set_unitTitle(String _unitTitle) {
        this._unitTitle = _unitTitle;
    }

    public String get_packUnitTitle() {
        return _packUnitTitle;
    }

    public void set_packUnitTitle(String _packUnitTitle) {
        this._packUnitTitle = _packUnitTitle;
    }

    public String get_defaultBarcode() {
        return _defaultBarcode;
    }

    public void set_defaultBarcode(String _defaultBarcode) {
        this._defaultBarcode = _defaultBarcode;
    }

    public String get_defaultPackageBarcode() {
        return _defaultPackageBarcode;
    }

    public void set_defaultPackageBarcode(String _defaultPackageBarcode) {
        this._defaultPackageBarcode = _defaultPackageBarcode;
    }

    public String get_customerBarcode() {
        return _customerBarcode;
    }

    public void set_customerBarcode(String _customerBarcode) {
        this._customerBarcode = _customerBarcode;
    }

    public String get_externalSupllierCode() {
        return _externalSupllierCode;
    }

    public void set_externalSupllierCode(String _externalSupllierCode) {
        this._externalSupllierCode = _externalSupllierCode;
    }

    /**
     * Three stock figures are kept separately here, and no getter relates the general amount to
     * the receive and issue warehouse amounts.
     */
    public BigDecimal get_stockAmount() {
        return _stockAmount;
    }

    public void set_stockAmount(BigDecimal _stockAmount) {
        this._stockAmount = _stockAmount;
    }

    public BigDecimal get_receiveWarehouseStockAmount() {
        return _receiveWarehouseStockAmount;
    }

    public void set_receiveWarehouseStockAmount(BigDecimal _receiveWarehouseStockAmount) {
        this._receiveWarehouseStockAmount = _receiveWarehouseStockAmount;
    }

    public BigDecimal get_issueWarehouseStockAmount() { return _issueWarehouseStockAmount; }

    public void set_issueWarehouseStockAmount(BigDecimal _issueWarehouseStockAmount) { this._issueWarehouseStockAmount = _issueWarehouseStockAmount; }

    /**
     * Derived from addParam1 on each call rather than from a stored enum. The text is compared
     * case-insensitively with the text of LOT, then SERIAL; null, blank or any other value gives
     * NONE. trim is used only for the blank check, so a value with surrounding spaces matches
     * neither constant and yields NONE.
     */
    public IFC.PRODUCT_TRACEABILITY_TYPE get_product_traceability_type() {
        if ((get_addParam1() != null) && !get_addParam1().trim().isEmpty()) {
            if (get_addParam1().equalsIgnoreCase(IFC.PRODUCT_TRACEABILITY_TYPE.LOT.toString())) {
                return IFC.PRODUCT_TRACEABILITY_TYPE.LOT;
            } else if (get_addParam1().equalsIgnoreCase(IFC.PRODUCT_TRACEABILITY_TYPE.SERIAL.toString())) {
                return IFC.PRODUCT_TRACEABILITY_TYPE.SERIAL;
            } else {
                return IFC.PRODUCT_TRACEABILITY_TYPE.NONE;
            }
        } else {
            return IFC.PRODUCT_TRACEABILITY_TYPE.NONE;
        }
    }

    /**
     * Parsed from the bookkeeping-type string on each call: a case-insensitive match against the
     * text of GOOD, PACKAGE and SERVICE, in that order, with NAN for null, blank or any other
     * value. Only set_bookkeepingType changes what this returns, and surrounding spaces make the
     * match fail.
     */
    public IFC.BOOKKEEPING_TYPE get_product_bookkeeping_type() {
        if ((get_bookkeepingType() != null) && !get_bookkeepingType().trim().isEmpty()) {
            if (get_bookkeepingType().equalsIgnoreCase(IFC.BOOKKEEPING_TYPE.GOOD.toString())) {
                return IFC.BOOKKEEPING_TYPE.GOOD;
            } else if (get_bookkeepingType().equalsIgnoreCase(IFC.BOOKKEEPING_TYPE.PACKAGE.toString())) {
                return IFC.BOOKKEEPING_TYPE.PACKAGE;
            } else if (get_bookkeepingType().equalsIgnoreCase(IFC.BOOKKEEPING_TYPE.SERVICE.toString())) {
                return IFC.BOOKKEEPING_TYPE.SERVICE;
            } else {
                return IFC.BOOKKEEPING_TYPE.NAN;
            }
        } else {
            return IFC.BOOKKEEPING_TYPE.NAN;
        }
    }

    /**
     * Returns the stored list itself, which is null until set, so edits made by the caller change
     * this product's serials.
     */
    public ArrayList<Serial> get_serials() {
        return _serials;
    }

    public void set_serials(ArrayList<Serial> _serials) {
        this._serials = _serials;
    }

    public boolean is_xtraInfo_isSerial() { return _xtraInfo_isSerial; }

    public void set_xtraInfo_isSerial(boolean _xtraInfo_isSerial) { this._xtraInfo_isSerial = _xtraInfo_isSerial; }

    public String get_xtraInfo_serial() { return _xtraInfo_serial; }

    public void set_xtraInfo_serial(String _xtraInfo_serial) { this._xtraInfo_serial = _xtraInfo_serial; }

    public HashMap<String, String> get_shortTitles() {
        return _shortTitles;
    }

    /**
     * Replacing the map affects only names set afterwards; a name that is already stored is not
     * processed again.
     */
    public void set_shortTitles(HashMap<String, String> _shortTitles) {
        this._shortTitles = _shortTitles;
    }

    public GS1 get_gs1Result() {
        return _gs1Result;
    }

    public void set_gs1Result(GS1 _gs1Result) {
        this._gs1Result = _gs1Result;
    }

    /**
     * Null reads as one, so an amount multiplied by the factor stays unchanged; unlike the pack
     * getters, a stored zero is returned as zero.
     */
    public BigDecimal get_adrCategoryAmountFactor() {
        if(_adrCategoryAmountFactor==null)
            return BigDecimal.ONE;
        return _adrCategoryAmountFactor;
    }

    public void set_adrCategoryAmountFactor(BigDecimal _adrCategoryAmountFactor) {
        this._adrCategoryAmountFactor = _adrCategoryAmountFactor;
    }

    public int get_lotDateExpiresWarning() {
        return _lotDateExpiresWarning;
    }

    public void set_lotDateExpiresWarning(int _lotDateExpiresWarning) {
        this._lotDateExpiresWarning = _lotDateExpiresWarning;
    }


    /**
     * Boxed, so null means not set; get_productPack and get_productPack2 do not consult it.
     */
    public Integer get_overridePack() {
        return _overridePack;
    }

    public void set_overridePack(Integer _overridePack) {
        this._overridePack = _overridePack;
    }
}
