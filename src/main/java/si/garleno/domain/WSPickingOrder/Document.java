/*
 * Serializable container with one public list per record type of this package; each list stays
 * null until it is set.
 */
package si.garleno.domain.WSPickingOrder;

import java.io.Serializable;
import java.util.List;

public class Document implements Serializable {


    public List<Stock> Stock;

    public List<Position> Position;

    public List<Head> Head;

    public List<DelNote> DelNote;

    public List<Documents_Stock_link> Documents_Stock_link;

    public List<HeadServiceInfo> HeadServiceInfo;

    public List<ErpHeads> ErpHeads;
    public List<HeadLinkErpHeads> HeadLinkErpHeads;


}
