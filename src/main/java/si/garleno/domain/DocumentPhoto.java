/*
 * Serializable record of one photo attached to a document, identified by id, firm, document type
 * and head, with the creating user, a creation time and the raw bytes.
 */
package si.garleno.domain;

import java.io.Serializable;
import java.util.Date;

public class DocumentPhoto implements Serializable {

    private int _id;
    private int _firm;
    private int _docType;
    private String _head;
    private int _userIdx;
    private Date _dTCreation;
    private byte[] _binaryData;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int get_firm() {
        return _firm;
    }

    public void set_firm(int _firm) {
        this._firm = _firm;
    }

    public int get_docType() {
        return _docType;
    }

    public void set_docType(int _docType) {
        this._docType = _docType;
    }

    public String get_head() {
        return _head;
    }

    public void set_head(String _head) {
        this._head = _head;
    }

    /**
     * _userIdx is an int but its accessors use Integer, so set_userIdx(null) throws
     * NullPointerException on unboxing and get_userIdx never returns null.
     */
    public Integer get_userIdx() {
        return _userIdx;
    }

    public void set_userIdx(Integer _userIdx) {
        this._userIdx = _userIdx;
    }

    public Date get_dTCreation() {
        return _dTCreation;
    }

    public void set_dTCreation(Date _dTCreation) {
        this._dTCreation = _dTCreation;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show in this object.
     */
    public byte[] get_binaryData() {
        return _binaryData;
    }

    public void set_binaryData(byte[] _binaryData) {
        this._binaryData = _binaryData;
    }
}
