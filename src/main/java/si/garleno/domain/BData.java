/*
 * Serializable bag of fields: a firm, sIdd and head, a group of sub_ and hea_ values, a document
 * type, a code and type, and a binary payload with its own index and data type. It does no work
 * beyond getters and setters.
 */
package si.garleno.domain;

import java.io.Serializable;

public class BData implements Serializable {
    /**
     * Most identifiers are boxed Integer and so start as null, while _bDataIdx is a primitive int
     * that starts at 0; code reading the boxed ones must handle null before unboxing.
     */
    private Integer _firm;
    private Integer _sIdd;
    private String _head;

    private String _sub_Code;
    private Integer _sub_Firm;
    private Integer _sub_Type;
    private Integer _hea_Firm;

    private Integer _docType;

    private String _code;
    private Integer _type;
    /**
     * The array reference is stored and returned as is, so a caller that changes the array after
     * set or get changes the content held here.
     */
    private byte[] _binaryData;
    private int _bDataIdx;
    private Integer _data_Type;

    public byte[] get_binaryData() {
        return _binaryData;
    }

    public void set_binaryData(byte[] _binaryData) {
        this._binaryData = _binaryData;
    }

    public int get_bDataIdx() {
        return _bDataIdx;
    }

    public void set_bDataIdx(int _bDataIdx) {
        this._bDataIdx = _bDataIdx;
    }

    public String get_code() {
        return _code;
    }

    public void set_code(String _code) {
        this._code = _code;
    }

    public Integer get_firm() {
        return _firm;
    }

    public void set_firm(Integer _firm) {
        this._firm = _firm;
    }

    public Integer get_type() {
        return _type;
    }

    public void set_type(Integer _type) {
        this._type = _type;
    }

    public String get_sub_Code() {
        return _sub_Code;
    }

    public void set_sub_Code(String _sub_Code) {
        this._sub_Code = _sub_Code;
    }

    public Integer get_sub_Firm() {
        return _sub_Firm;
    }

    public void set_sub_Firm(Integer _sub_Firm) {
        this._sub_Firm = _sub_Firm;
    }

    public Integer get_sub_Type() {
        return _sub_Type;
    }

    public void set_sub_Type(Integer _sub_Type) {
        this._sub_Type = _sub_Type;
    }

    public Integer get_sIdd() {
        return _sIdd;
    }

    public void set_sIdd(Integer _sIdd) {
        this._sIdd = _sIdd;
    }

    public String get_head() {
        return _head;
    }

    public void set_head(String _head) {
        this._head = _head;
    }

    public Integer get_hea_Firm() {
        return _hea_Firm;
    }

    public void set_hea_Firm(Integer _hea_Firm) {
        this._hea_Firm = _hea_Firm;
    }

    public Integer get_docType() {
        return _docType;
    }

    public void set_docType(Integer _docType) {
        this._docType = _docType;
    }

    public Integer get_data_Type() {
        return _data_Type;
    }

    public void set_data_Type(Integer _data_Type) {
        this._data_Type = _data_Type;
    }

}
