/*
 * Serializable record grouping an owning MySubject, a Location and an Inventory with a barcode,
 * two counts, status, note, process type and two integer indices. It only stores and returns
 * values through getters and setters and does no validation. The setters keep the given object
 * references, and Java serialization of an instance also serializes the referenced MySubject,
 * Location and Inventory, so those types must be serializable as well.
 */
package si.garleno.domain;

import java.io.Serializable;

public class Asset implements Serializable {
    private MySubject _owner;			//object
    private String _barcode;
    /**
     * _amount and _forRemoveAmount are independent ints; nothing here keeps the remove amount at
     * or below the amount.
     */
    private int _amount;
    private int _forRemoveAmount;
    private int _status;

    private Location _location;			//object
    private Inventory _inventory;

    private String _note;
    private int _sidd;
    private int _userIdx;

    /**
     * Boxed Integer, unlike the other int fields, so it reads as null when no process type has
     * been set.
     */
    private Integer _processType;

    public Location get_location() {
        return _location;
    }

    public void set_location(Location _location) {
        this._location = _location;
    }

    public String get_note() {
        return _note;
    }

    public void set_note(String _note) {
        this._note = _note;
    }

    public int get_sidd() {
        return _sidd;
    }

    public void set_sidd(int _sidd) {
        this._sidd = _sidd;
    }

    public int get_userIdx() {
        return _userIdx;
    }

    public void set_userIdx(int _userIdx) {
        this._userIdx = _userIdx;
    }

    public Inventory get_inventory() {
        return _inventory;
    }

    public void set_inventory(Inventory _inventory) {
        this._inventory = _inventory;
    }

    public MySubject get_owner() {
        return _owner;
    }

    public void set_owner(MySubject _owner) {
        this._owner = _owner;
    }

    public String get_barcode() {
        return _barcode;
    }

    public void set_barcode(String _barcode) {
        this._barcode = _barcode;
    }

    public int get_amount() {
        return _amount;
    }

    public void set_amount(int _amount) {
        this._amount = _amount;
    }

    public int get_forRemoveAmount() {
        return _forRemoveAmount;
    }

    public void set_forRemoveAmount(int _forRemoveAmount) {
        this._forRemoveAmount = _forRemoveAmount;
    }

    public int get_status() {
        return _status;
    }

    public void set_status(int _status) {
        this._status = _status;
    }

    public Integer get_processType() {
        return _processType;
    }

    public void set_processType(Integer _processType) {
        this._processType = _processType;
    }
}
