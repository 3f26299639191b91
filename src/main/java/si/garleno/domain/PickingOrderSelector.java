/*
 * Pairs a picking head number with a public, mutable selected flag.
 */
package si.garleno.domain;

public class PickingOrderSelector {
    public boolean selected;
    public String pickingHeadNumber;
}
