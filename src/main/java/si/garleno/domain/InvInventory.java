/*
 * Serializable bean describing one inventory item by code, firm, type and status, with a full name
 * and four flags. It has much the same shape as Inventory, but keeps its flags as nullable Boolean
 * and applies no special rule to the by-pieces flag.
 */
package si.garleno.domain;

import java.io.Serializable;

public class InvInventory implements Serializable{

    private String _code;
    /**
     * Primitive ints default to 0 when unset, so an unset value can't be told apart from an
     * explicit 0.
     */
    private int _firm;
    private int _type;
    private int _status;
    private String _nameFull;
    /**
     * These flags are boxed Boolean, so each has three states: true, false, and null when never
     * set. Using one in an if or assigning it to a boolean unboxes it and throws
     * NullPointerException on null.
     */
    private Boolean _byPcs;
    private Boolean _badSticker;
    private Boolean _forRemove;
    private Boolean _newProduct;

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

    public int get_status() {
        return _status;
    }

    public void set_status(int _status) {
        this._status = _status;
    }

    public String get_nameFull() {
        return _nameFull;
    }

    public void set_nameFull(String _nameFull) {
        this._nameFull = _nameFull;
    }

    public Boolean get_byPcs() {
        return _byPcs;
    }

    public void set_byPcs(Boolean _byPcs) {
        this._byPcs = _byPcs;
    }

    public Boolean get_badSticker() {
        return _badSticker;
    }

    public void set_badSticker(Boolean _badSticker) {
        this._badSticker = _badSticker;
    }

    public Boolean get_forRemove() {
        return _forRemove;
    }

    public void set_forRemove(Boolean _forRemove) {
        this._forRemove = _forRemove;
    }

    public Boolean get_newProduct() {
        return _newProduct;
    }

    public void set_newProduct(Boolean _newProduct) {
        this._newProduct = _newProduct;
    }
}
