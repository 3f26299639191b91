/*
 * Serializable aggregate gathering everything that belongs to one document: its head, positions,
 * delNote entries, photos, ERP heads and head links, settings, stock pairs and stock links,
 * barcodes, fiscal and service info, head objects, a Racun, cost units and a JSON form. Every part
 * is held by reference and exposed through plain accessors, and nothing is created by default, so
 * each list and object is null until set. The only logic is the overloaded get_erpHeads, which
 * narrows the ERP head list to one entry by link id.
 */
package si.garleno.domain;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class Document implements Serializable {
    private List<DelNote> _delNote;
    private Head _head;
    private List<DocumentPhoto> _documentPhoto;
    private List<ErpHeads> _erpHeads;
    private String _erpDocIdd;
    private List<Position> _positions;
    private Settings _settings;
    private SettingsERPDoc _settingsERPDoc;
    /**
     * The one field without a leading underscore; its accessors follow getX/setX naming instead of
     * get_x/set_x.
     */
    private List<StockProductPair> stockProductPairs;
    private List<Documents_Stock_link> _documentsStocklink;
    private List<Barcode> _barcode;
    private List<BData> _bData;

    private List<HeadLinkErpHeads> _headLinkErpHeads;

    private HeadFiscalSi _headFiscalSi;

    private List<Head_Object> _headObject;
    private Racun _racun;

    private List<CostUnit> _costUnits;
    private JSONObject _jsonDocument;

    private HeadServiceInfo _headServiceInfo;

    public Head get_head() {
        return _head;
    }

    public void set_head(Head _head) {
        this._head = _head;
    }

    public List<DelNote> get_delNote() {
        return _delNote;
    }

    public void set_delNote(List<DelNote> _delNote) {
        this._delNote = _delNote;
    }

    public List<DocumentPhoto> get_documentPhoto() {
        return _documentPhoto;
    }

    public void set_documentPhoto(List<DocumentPhoto> _documentPhoto) {
        this._documentPhoto = _documentPhoto;
    }

    public List<ErpHeads> get_erpHeads() {
        return _erpHeads;
    }

    /**
     * Returns a new single-element list holding the first ERP head whose link id matches, or the
     * whole stored list when linkIdd is null or nothing matches.
     */
    public List<ErpHeads> get_erpHeads(Integer linkIdd) {
        // A null linkIdd skips the search entirely; a non-null one needs _erpHeads to be set,
        // since the loop iterates it directly.
        if (linkIdd != null) {
            for (ErpHeads tempEH : _erpHeads) {
                // With heads linked 3 and 7 and linkIdd 7, the loop returns a list containing only
                // the second head; with linkIdd 9 it falls through and returns both.
                if (tempEH.get_linkIdd() == linkIdd) {
                    // The match is wrapped in a fresh raw LinkedList, so adding to it does not
                    // change _erpHeads, unlike the list returned on fallback.
                    List temp = new LinkedList();
                    temp.add(tempEH);
                    return temp;
                }
            }
        }
        // Fallback returns the stored list itself, not a copy, so callers editing it change this
        // document.
        return _erpHeads;
    }

    public void set_erpHeads(List<ErpHeads> _erpHeads) {
        this._erpHeads = _erpHeads;
    }


    public String get_erpDocIdd() {
        return _erpDocIdd;
    }

    public void set_erpDocIdd(String _erpDocIdd) {
        this._erpDocIdd = _erpDocIdd;
    }

    public List<Position> get_positions() {
        return _positions;
    }

    public void set_positions(List<Position> _positions) {
        this._positions = _positions;
    }

    public Settings get_settings() {
        return _settings;
    }

    public void set_settings(Settings _settings) {
        this._settings = _settings;
    }

    public SettingsERPDoc get_settingsERPDoc() {
        return _settingsERPDoc;
    }

    public void set_settingsERPDoc(SettingsERPDoc _settingsERPDoc) {
        this._settingsERPDoc = _settingsERPDoc;
    }

    public List<StockProductPair> getStockProductPairs() {
        return stockProductPairs;
    }

    public void setStockProductPairs(List<StockProductPair> stockProductPairs) {
        this.stockProductPairs = stockProductPairs;
    }

    public List<Documents_Stock_link> get_documentsStocklink() {
        return _documentsStocklink;
    }

    public void set_documentsStocklink(List<Documents_Stock_link> _documentsStocklink) {
        this._documentsStocklink = _documentsStocklink;
    }

    public List<Barcode> get_barcode() {
        return _barcode;
    }

    public void set_barcode(List<Barcode> _barcode) {
        this._barcode = _barcode;
    }

    public List<BData> get_bData() {
        return _bData;
    }

    public void set_bData(List<BData> _bData) {
        this._bData = _bData;
    }

    public List<HeadLinkErpHeads> get_headLinkErpHeads() {
        return _headLinkErpHeads;
    }

    public void set_headLinkErpHeads(List<HeadLinkErpHeads> _headLinkErpHeads) {
        this._headLinkErpHeads = _headLinkErpHeads;
    }

    public HeadFiscalSi get_headFiscalSi() {
        return _headFiscalSi;
    }

    public void set_headFiscalSi(HeadFiscalSi _headFiscalSi) {
        this._headFiscalSi = _headFiscalSi;
    }

    public List<Head_Object> get_headObject() {
        return _headObject;
    }

    public void set_headObject(List<Head_Object> _headObject) {
        this._headObject = _headObject;
    }

    public Racun get_racun() {
        return _racun;
    }

    public void set_racun(Racun _racun) {
        this._racun = _racun;
    }

    public List<CostUnit> get_costUnits() {
        return _costUnits;
    }

    public void set_costUnits(List<CostUnit> _costUnits) {
        this._costUnits = _costUnits;
    }

    public JSONObject get_jsonDocument() {
        return _jsonDocument;
    }

    public void set_jsonDocument(JSONObject _jsonDocument) {
        this._jsonDocument = _jsonDocument;
    }

    public HeadServiceInfo get_headServiceInfo() {
        return _headServiceInfo;
    }

    public void set_headServiceInfo(HeadServiceInfo _headServiceInfo) {
        this._headServiceInfo = _headServiceInfo;
    }
}
