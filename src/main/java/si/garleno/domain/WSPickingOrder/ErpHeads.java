/*
 * Serializable record of public nullable fields; its EHIdd field shares its name with fields in
 * HeadLinkErpHeads and Position.
 */
package si.garleno.domain.WSPickingOrder;

import java.io.Serializable;

public class ErpHeads implements Serializable{
    public Integer EHIdd;

    public Integer TIdd;

    public String ErpDocIdd;

    public Integer Firm;

    public Integer Status;

    public String PartA;

    public String PartB;

    public String PartC;

    public String PartD;

    public String Add1;

    public String Add2;

}
