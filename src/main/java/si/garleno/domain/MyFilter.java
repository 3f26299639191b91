/*
 * Carries search, sort, paging and scope settings as a serializable value that callers fill
 * through setters and hand on. The class applies none of these settings itself and enforces no
 * link between the flags. The no-argument constructor starts with empty search text and stock
 * number, summing off and positive-only amounts on; every other field keeps its language default
 * of false, 0 or null. The copy constructor carries over only firm and type, so a copy has null
 * search text and positive-only amounts off. Nullable Integer fields stay null until their setters
 * run.
 */
package si.garleno.domain;

import java.io.Serializable;
import java.util.List;

import si.garleno.supportclasses.IFC;

/**
 * Java serialization of an instance also serializes the held SortValue, CategoryFilter and
 * Assortment objects and the traceability list. It fails with NotSerializableException if any
 * non-null one of these is not serializable.
 */
public class MyFilter implements Serializable
{
    private String _searchText;
    private String _serviceDeviceCode;
    private String _stockNum;
    private boolean _sum;
    private boolean _showOnlyPositiveAmounts;
    private boolean _searchByTaxNumber;
    private boolean _searchByProductName;
    private boolean _searchByProductCode;
    private boolean _searchByProductEan;
    private boolean _searchByAddress;
    private boolean _searchByCity;
    private boolean _searchByWholeCode;
    private boolean _orderByAsc;
    /**
     * Stays null until set_orderByValue runs; that setter takes a primitive int, so once set the
     * value cannot be put back to null through this class.
     */
    private Integer _orderByValue;
    private SortValue _columnOrder;
    private SortValue _ascDescOrder;
    private int _firm;
    private int _type;
    private boolean _basketOnly;
    private CategoryFilter _categFilter;
    private Assortment _assortment;
    private boolean _fixedAssetsOnly;
    private IFC.CUSTOMER_FILTER_OPTION _customer_filter_option;
    /**
     * Both limit and offset are nullable and null until set; the class does no range check, so
     * zero or negative values pass through unchanged.
     */
    private Integer _limitResult;
    private Integer _offsetResult;
    /**
     * These two explicit false initializers match the language default, so they hold under both
     * constructors.
     */
    private boolean _showOnlyWarehouses=false;
    private boolean _showOnlyDepartments=false;
    private Integer _docType;
    /**
     * Stored as the reference the setter receives, with no copy, so later changes to the caller's
     * list show through the getter.
     */
    private List<IFC.PRODUCT_TRACEABILITY_TYPE> _product_traceability_types;


    /**
     * Sets the text, stock number and two flags through the setters; the search and order flags,
     * firm, type and the nullable fields keep their defaults.
     */
    public MyFilter()
    {
        set_searchText("");
        set_stockNum("");
        set_sum(false);
        // Positive-only amounts start on, unlike every other boolean here, which starts false.
        this.set_showOnlyPositiveAmounts(true);
        _categFilter=null;
    }

    /**
     * Copies firm and type only and does not chain to the no-argument constructor; a null aFilter
     * throws NullPointerException on the first getter call.
     */
    public MyFilter(MyFilter aFilter)
    {
        set_firm (aFilter.get_firm());
        set_type (aFilter.get_type());
    }

    // true when no product search field (name, code, EAN) is selected
    public boolean isEmpty() {
        // The tax number, address, city and whole-code flags play no part here: a filter with only
        // _searchByCity set still reports true, and setting just _searchByProductEan makes it
        // false.
        return (!_searchByProductName && !_searchByProductCode && !_searchByProductEan);
    }


    public String get_searchText() {
        return _searchText;
    }

    public void set_searchText(String _searchText) {
        this._searchText = _searchText;
    }

    public String get_stockNum() {
        return _stockNum;
    }

    public void set_stockNum(String _storageNum) {
        this._stockNum = _storageNum;
    }

    public boolean is_sum() {
        return _sum;
    }

    public void set_sum(boolean _sum) {
        this._sum = _sum;
    }

    public boolean is_showOnlyPositiveAmounts() {
        return _showOnlyPositiveAmounts;
    }

    public void set_showOnlyPositiveAmounts(boolean _showOnlyPositiveAmounts) {
        this._showOnlyPositiveAmounts = _showOnlyPositiveAmounts;
    }

    public SortValue get_columnOrder() {
        return _columnOrder;
    }

    public void set_columnOrder(SortValue _columnOrder) {
        this._columnOrder = _columnOrder;
    }

    public SortValue get_ascDescOrder() {
        return _ascDescOrder;
    }

    public void set_ascDescOrder(SortValue _ascDescOrder) {
        this._ascDescOrder = _ascDescOrder;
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


    public CategoryFilter get_categFilter() {
        return _categFilter;
    }

    public void set_categFilter(CategoryFilter _categFilter) {
        this._categFilter = _categFilter;
    }

    public Assortment get_assortment() {
        return _assortment;
    }

    public void set_assortment(Assortment _assortment) {
        this._assortment = _assortment;
    }


    /**
     * Null until set_customer_filter_option runs; neither constructor assigns it.
     */
    public IFC.CUSTOMER_FILTER_OPTION get_customer_filter_option() {
        return _customer_filter_option;
    }


    public boolean is_basketOnly() {
        return _basketOnly;
    }

    public void set_basketOnly(boolean aBasketOnly) {
        this._basketOnly = aBasketOnly;
    }

    public boolean is_searchByTaxNumber() {
        return _searchByTaxNumber;
    }

    public void set_searchByTaxNumber(boolean _searchByTaxNumber) {
        this._searchByTaxNumber = _searchByTaxNumber;
    }

    public boolean is_searchByProductName() {
        return _searchByProductName;
    }

    public void set_searchByProductName(boolean _searchByProductName) {
        this._searchByProductName = _searchByProductName;
    }

    public boolean is_searchByProductCode() {
        return _searchByProductCode;
    }

    public void set_searchByProductCode(boolean _searchByProductCode) {
        this._searchByProductCode = _searchByProductCode;
    }

    public boolean is_searchByProductEan() {
        return _searchByProductEan;
    }

    public void set_searchByProductEan(boolean _searchByProductEan) {
        this._searchByProductEan = _searchByProductEan;
    }

    public boolean is_orderByAsc() {
        return _orderByAsc;
    }

    public void set_orderByAsc(boolean _orderByAsc) {
        this._orderByAsc = _orderByAsc;
    }

    public String get_serviceDeviceCode() {
        return _serviceDeviceCode;
    }

    public void set_serviceDeviceCode(String _serviceDeviceCode) {
        this._serviceDeviceCode = _serviceDeviceCode;
    }

    /**
     * Returns the boxed field, so a caller that unboxes it into an int throws NullPointerException
     * while no order value has been set.
     */
    public Integer get_orderByValue() {
        return _orderByValue;
    }

    public void set_orderByValue(int _orderByValue) {
        this._orderByValue = _orderByValue;
    }

    public boolean is_searchByAddress() {
        return _searchByAddress;
    }

    public void set_searchByAddress(boolean _searchByAddress) {
        this._searchByAddress = _searchByAddress;
    }

    public boolean is_searchByCity() {
        return _searchByCity;
    }

    public void set_searchByCity(boolean _searchByCity) {
        this._searchByCity = _searchByCity;
    }

    public boolean is_searchByWholeCode() {
        return _searchByWholeCode;
    }

    public void set_searchByWholeCode(boolean _searchByWholeCode) {
        this._searchByWholeCode = _searchByWholeCode;
    }

    public void set_customer_filter_option(IFC.CUSTOMER_FILTER_OPTION _customer_filter_option) {
        this._customer_filter_option = _customer_filter_option;
    }

    public List<IFC.PRODUCT_TRACEABILITY_TYPE> get_product_traceability_types() {
        return _product_traceability_types;
    }

    public void set_product_traceability_types(List<IFC.PRODUCT_TRACEABILITY_TYPE> _product_traceability_types) {
        this._product_traceability_types = _product_traceability_types;
    }


    public Integer get_limitResult() {
        return _limitResult;
    }

    public void set_limitResult(Integer _limitResult) {
        this._limitResult = _limitResult;
    }

    public Integer get_offsetResult() {
        return _offsetResult;
    }

    public void set_offsetResult(Integer _offsetResult) {
        this._offsetResult = _offsetResult;
    }

    public boolean is_fixedAssetsOnly() {
        return _fixedAssetsOnly;
    }

    public void set_fixedAssetsOnly(boolean _fixedAssetsOnly) {
        this._fixedAssetsOnly = _fixedAssetsOnly;
    }

    public boolean is_showOnlyWarehouses() {
        return _showOnlyWarehouses;
    }

    public void set_showOnlyWarehouses(boolean _showOnlyWarehouses) {
        this._showOnlyWarehouses = _showOnlyWarehouses;
    }

    public boolean is_showOnlyDepartments() {
        return _showOnlyDepartments;
    }

    public void set_showOnlyDepartments(boolean _showOnlyDepartments) {
        this._showOnlyDepartments = _showOnlyDepartments;
    }

    public Integer get_docType() {
        return _docType;
    }

    public void set_docType(Integer _docType) {
        this._docType = _docType;
    }
}
