/*
 * Holds one link record that pairs a head with an object, plus a nullable Integer id. The head is
 * identified by its text and by firm and document-type strings, and the object by code, firm and
 * type strings. It is a plain mutable bean with no validation and, unlike HeadServiceInfo, it is
 * not Serializable.
 */
package si.garleno.domain;

public class Head_Object {
    private Integer _id;
    private String _head;
    /**
     * Firm and document type are Strings here, whereas HeadServiceInfo holds them as Integer; this
     * class does no conversion between the two forms.
     */
    private String _head_Firm;
    private String _head_DocType;
    private String _object_Code;
    private String _object_Firm;
    private String _object_Type;

    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public String get_head() {
        return _head;
    }

    public void set_head(String _head) {
        this._head = _head;
    }

    public String get_head_Firm() {
        return _head_Firm;
    }

    public void set_head_Firm(String _head_Firm) {
        this._head_Firm = _head_Firm;
    }

    public String get_head_DocType() {
        return _head_DocType;
    }

    public void set_head_DocType(String _head_DocType) {
        this._head_DocType = _head_DocType;
    }

    public String get_object_Code() {
        return _object_Code;
    }

    public void set_object_Code(String _object_Code) {
        this._object_Code = _object_Code;
    }

    public String get_object_Firm() {
        return _object_Firm;
    }

    public void set_object_Firm(String _object_Firm) {
        this._object_Firm = _object_Firm;
    }

    public String get_object_Type() {
        return _object_Type;
    }

    public void set_object_Type(String _object_Type) {
        this._object_Type = _object_Type;
    }
}
