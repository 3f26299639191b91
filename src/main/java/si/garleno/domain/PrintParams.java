/*
 * Carries every input a template needs to render one document in a single object: the caller fills
 * it through setters, and the template reads it back through getters. No method validates, copies
 * or derives anything, so each getter returns exactly the reference last passed to the matching
 * setter, and any field never set stays null (or 0 for the template id). Because it implements
 * Serializable, serializing an instance also requires each non-null field's runtime type to be
 * serializable.
 */
package si.garleno.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

/**
 * DTO object that contains all data needed by Template to render the Document for
 * printing (preview or real), supplied as one Object parameter
 */
public class PrintParams implements Serializable {
    /**
     * Every reference field starts as null, so a template reading a part the caller did not fill
     * gets null rather than an empty object.
     */
    private Product _serviceFixedAsset;
    /**
     * There are three separate Head fields, for issue, receive and the main head; nothing here
     * links them or requires more than one to be set.
     */
    private Head _headIssue;
    private Head _headReceive;
    private Head _head;
    private Head_Object _headObject;
    private ErpHeads _erpHeads;
    /**
     * The list is stored as given, so adding to or removing from it after calling set_positions
     * changes what the template sees.
     */
    private List<Position> _positions;
    private Customer _payerInfo;
    private PrinterInfo _printerInfo;
    private String _printTemplate;
    private String _userTitle;
    private TicketStat _stats;
    /**
     * This id is kept alongside the template text in _printTemplate; nothing here checks that the
     * two agree, and an unset id reads as 0.
     */
    private int _printTemplateId;
    private String _reference;

    /**
     * Both warehouse fields reuse the Customer type, the same type as _payerInfo.
     */
    private Customer _sourceWarehouseInfo;
    private Customer _destinationWarehouseInfo;

    private DocInfo _docInfo;
    private HeadFiscalSi _headFiscalSi;
    private CashRegisterData _cashRegisterData;
    private Racun _racun;

    private String _documentCurrency;
    /**
     * This stays null until set; the getter never substitutes zero.
     */
    private BigDecimal _adrSum;

    private HeadServiceInfo _headServiceInfo;

    private ServiceDevice _serviceDevice;

    /**
     * The HashMap is stored and returned as the same instance, so entries the caller adds after
     * setting it remain visible to the template.
     */
    private HashMap<String, BigDecimal> _positionCustomerCodeSum;

    private String _upnQrData;

    public Head_Object get_headObject() {
        return _headObject;
    }

    public void set_headObject(Head_Object _headObject) {
        this._headObject = _headObject;
    }

    public Product get_serviceFixedAsset() {
        return _serviceFixedAsset;
    }

    public void set_serviceFixedAsset(Product _serviceFixedAsset) {
        this._serviceFixedAsset = _serviceFixedAsset;
    }

    public si.garleno.domain.Head get_headIssue() {
        return _headIssue;
    }

    public void set_headIssue(si.garleno.domain.Head _headIssue) {
        this._headIssue = _headIssue;
    }


    public si.garleno.domain.Head get_headReceive() {
        return _headReceive;
    }

    public void set_headReceive(si.garleno.domain.Head _headReceive) {
        this._headReceive = _headReceive;
    }

    public si.garleno.domain.Head get_head() {
        return _head;
    }

    public void set_head(si.garleno.domain.Head _head) {
        this._head = _head;
    }

    public ErpHeads get_erpHeads() {
        return _erpHeads;
    }

    public void set_erpHeads(ErpHeads _erpHeads) {
        this._erpHeads = _erpHeads;
    }

    public List<Position> get_positions() {
        return _positions;
    }

    public void set_positions(List<Position> _positions) {
        this._positions = _positions;
    }

    public Customer get_payerInfo() {
        return _payerInfo;
    }

    public void set_payerInfo(Customer _payerInfo) {
        this._payerInfo = _payerInfo;
    }

    public PrinterInfo get_printerInfo() {
        return _printerInfo;
    }

    public void set_printerInfo(PrinterInfo _printerInfo) {
        this._printerInfo = _printerInfo;
    }

    public String get_printTemplate() {
        return _printTemplate;
    }

    public void set_printTemplate(String _printTemplate) {
        this._printTemplate = _printTemplate;
    }

    public String get_userTitle() {
        return _userTitle;
    }

    public void set_userTitle(String _userTitle) {
        this._userTitle = _userTitle;
    }

    public TicketStat get_stats() {
        return _stats;
    }

    public void set_stats(TicketStat _stats) {
        this._stats = _stats;
    }

    public int get_printTemplateId() {
        return _printTemplateId;
    }

    public void set_printTemplateId(int _printTemplateId) {
        this._printTemplateId = _printTemplateId;
    }

    public String get_reference() {
        return _reference;
    }

    public void set_reference(String _reference) {
        this._reference = _reference;
    }

    public Customer get_sourceWarehouseInfo() {
        return _sourceWarehouseInfo;
    }

    public void set_sourceWarehouseInfo(Customer _sourceWarehouseInfo) {
        this._sourceWarehouseInfo = _sourceWarehouseInfo;
    }

    public Customer get_destinationWarehouseInfo() {
        return _destinationWarehouseInfo;
    }

    public void set_destinationWarehouseInfo(Customer _destinationWarehouseInfo) {
        this._destinationWarehouseInfo = _destinationWarehouseInfo;
    }

    public DocInfo get_docInfo() {
        return _docInfo;
    }

    /**
     * The parameter name lacks the underscore used elsewhere, but it still assigns the _docInfo
     * field.
     */
    public void set_docInfo(DocInfo docInfo) {
        this._docInfo = docInfo;
    }

    public HeadFiscalSi get_headFiscalSi() {
        return _headFiscalSi;
    }

    public void set_headFiscalSi(HeadFiscalSi _headFiscalSi) {
        this._headFiscalSi = _headFiscalSi;
    }


    /**
     * The getter and setter names differ here: a value stored with set_cashRegisterData is read
     * back through get_cashRegister, so a lookup by the name get_cashRegisterData finds nothing.
     */
    public CashRegisterData get_cashRegister() {
        return _cashRegisterData;
    }

    public void set_cashRegisterData(CashRegisterData _cashRegisterData) {
        this._cashRegisterData = _cashRegisterData;
    }

    public Racun get_racun() {
        return _racun;
    }

    public void set_racun(Racun _racun) {
        this._racun = _racun;
    }

    public String get_documentCurrency() {
        return _documentCurrency;
    }

    public void set_documentCurrency(String _documentCurrency) {
        this._documentCurrency = _documentCurrency;
    }

    public BigDecimal get_adrSum() {
        return _adrSum;
    }

    public void set_adrSum(BigDecimal _adrSum) {
        this._adrSum = _adrSum;
    }

    public HeadServiceInfo get_headServiceInfo() {
        return _headServiceInfo;
    }

    public void set_headServiceInfo(HeadServiceInfo _headServiceInfo) {
        this._headServiceInfo = _headServiceInfo;
    }

    public ServiceDevice get_serviceDevice() {
        return _serviceDevice;
    }

    public void set_serviceDevice(ServiceDevice _serviceDevice) {
        this._serviceDevice = _serviceDevice;
    }

    public HashMap<String, BigDecimal> get_positionCustomerCodeSum() {
        return _positionCustomerCodeSum;
    }

    public void set_positionCustomerCodeSum(HashMap<String, BigDecimal> _positionCustomerCodeSum) {
        this._positionCustomerCodeSum = _positionCustomerCodeSum;
    }

    public String get_upnQrData() {
        return _upnQrData;
    }

    public void set_upnQrData(String _upnQrData) {
        this._upnQrData = _upnQrData;
    }

}
