/*
 * Holds an inventory code and name as public String fields, null until assigned.
 */
package si.garleno.domain;

public class InventoryHistory {
    public String inventoryCode;
    public String inventoryName;
    public InventoryHistory(){

    }

}
