/*
 * Plain record of public nullable fields for the row identified by its Firm, Head and DocType
 * fields, mixing Date, String and Integer values.
 */
package si.garleno.domain.WSPickingOrder;

import java.util.Date;

public class HeadServiceInfo {
    public Integer Firm;
    public String Head;
    public Integer DocType;
    public Date OpeningDate;
    public String PhoneNo;
    public String MobileNo;
    public String Email;
    public String LastName;
    public String FirstName;
    public String DeliveryAdress;
    public String Location;
    public String ContactAddress;
    public String ContactPostalCode;
    public Date ActivationDate;
    public Date NextServiceDate;
    public Integer ServicerID;
    public Integer TerminalProcessing;
    public String WorkDescription;
    public Date ScheduledServiceDate;
    public String ScheduledNextSercviceDescription;
    public String PlanningWorkDescription;
    public Date EstimatedCompletionDate;
    /**
     * Service times are kept as free text, not Date values, so no format is checked here.
     */
    public String ServiceTimeFrom;
    public String ServiceTimeTo;
    public Integer Warranty;
    public Integer OrderOpenedByEmployee;
    public Integer Status;

}
