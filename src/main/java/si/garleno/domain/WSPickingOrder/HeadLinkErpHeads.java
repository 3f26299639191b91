/*
 * Plain record of public nullable fields, with EHIdd alongside Head, DocType, Firm and TIdd.
 */
package si.garleno.domain.WSPickingOrder;

public class HeadLinkErpHeads {

    public Integer LinkIdd;

    public Integer EHIdd;

    public String Head;

    public Integer DocType;

    public Integer Firm;

    public Integer TIdd;

    public Integer Status;

    public String Add1;

    public String Add2;
}
