/*
 * Bundles three lists (stock rows, barcodes and inventory items) into one Serializable unit; each
 * list is null until set.
 */
package si.garleno.domain;

import java.io.Serializable;
import java.util.List;

public class InventoryDocument implements Serializable {

    /**
     * Setters keep the given list and getters return it, so changes through either reference show
     * up in both. Serializing this object also needs the list implementation itself to be
     * Serializable.
     */
    private List<InvStock> _invStock;
    private List<InvBarCode> _invBarCode;
    private List<InvInventory> _invInventory;

    public List<InvStock> get_invStock() {
        return _invStock;
    }

    public void set_invStock(List<InvStock> _invStock) {
        this._invStock = _invStock;
    }

    public List<InvBarCode> get_invBarCode() {
        return _invBarCode;
    }

    public void set_invBarCode(List<InvBarCode> _invBarCode) {
        this._invBarCode = _invBarCode;
    }

    public List<InvInventory> get_invInventory() {
        return _invInventory;
    }

    public void set_invInventory(List<InvInventory> _invInventory) {
        this._invInventory = _invInventory;
    }
}
