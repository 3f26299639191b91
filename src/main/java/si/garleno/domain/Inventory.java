/*
 * Serializable bean for one inventory item whose by-pieces flag is forced on for items of type
 * IFC.TYPES.INFRASTRUCTURE.SMALL_ASSET. The other fields are plain stored values, and the flags
 * are primitive booleans that default to false.
 */
package si.garleno.domain;

import java.io.Serializable;
import java.util.Date;

import si.garleno.supportclasses.IFC;

public class Inventory implements Serializable {

    private String _code;
    private int _firm;
    private int _type;
    private Date _change;
    private String _nameFull;
    private int _newInventory;
    private boolean _badSticker;
    private boolean _forRemove;
    private boolean _byPcs;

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

    public Date get_change() {
        return _change;
    }

    public void set_change(Date _change) {
        this._change = _change;
    }

    public String get_nameFull() {
        return _nameFull;
    }

    public void set_nameFull(String _nameFull) {
        this._nameFull = _nameFull;
    }

    public int get_newInventory() {
        return _newInventory;
    }

    public void set_newInventory(int _newInventory) {
        this._newInventory = _newInventory;
    }

    public boolean is_badSticker() {
        return _badSticker;
    }

    public void set_badSticker(boolean _badSticker) {
        this._badSticker = _badSticker;
    }

    public boolean is_forRemove() {
        return _forRemove;
    }

    public void set_forRemove(boolean _forRemove) {
        this._forRemove = _forRemove;
    }

    /*
    tip 1022 - vedno pcs
   */
    public boolean is_byPcs() {
        // The type is re-checked on every read, so the result is true for that type even when the
        // stored flag is false, for example after set_byPcs(false) ran before set_type moved the
        // item to that type.
        if (get_type() == IFC.TYPES.INFRASTRUCTURE.SMALL_ASSET) { return true; } else { return _byPcs; }
    }

    /**
     * The check uses the type at call time. If set_type later moves the item away from that type,
     * a forced true stays stored and is what is_byPcs then returns.
     */
    public void set_byPcs(boolean _byPcs) {
        // tip 1022 - vedno pcs
        if (get_type() == IFC.TYPES.INFRASTRUCTURE.SMALL_ASSET){
            this._byPcs = true;
        }else {
            this._byPcs = _byPcs;
        }
    }
}
