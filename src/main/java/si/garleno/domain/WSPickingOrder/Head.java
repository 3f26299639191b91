/*
 * Serializable record with public fields and no behaviour, every field a reference type that may
 * be null. Discounts and money amounts are BigDecimal, so decimal values keep their exact scale,
 * while counters and codes are Integer and String. Its DocType, Firm and Head fields are the same
 * trio that Position, HeadServiceInfo and HeadLinkErpHeads also carry.
 */
package si.garleno.domain.WSPickingOrder;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

public class Head implements Serializable {
    public Integer DocType;
    public Integer Firm;
    public String Head;
    public Integer TIdd;
    public Date DTCreation;
    public Date DTLastChange;
    public Date DTAdv;
    public Integer ErpStatus;
    public Integer UserIdx;
    public String Code;
    public String HeadLink;
    public Integer ErpExport;
    public String Notes;
    public String reference;
    public Integer PaymentMethod;
    public Integer CreditPolicyStatus;

    /**
     * Five separate nullable discount slots; nothing here combines them.
     */
    public BigDecimal Discount;
    public BigDecimal Discount2;
    public BigDecimal Discount3;
    public BigDecimal Discount4;
    public BigDecimal Discount5;

    public Date DTAdd1;

    public Integer Type;
    public String AddParam1;
    public String AddParam2;
    public String AddParam3;
    public String AddParam4;

    public Integer PriorityOrder;

    public Integer DestinationWarehouseType;
    public String DestinationWarehouseCode;
    public Integer SourceWarehouseType;
    public String SourceWarehouseCode;
    public Integer txt;

    public String Reason;
    public BigDecimal Amount1;
    public BigDecimal Amount2;
    public BigDecimal AmountPaid;
    public BigDecimal AmountReturned;
    public String DeliveryName;
    public String DeliveryNoteNumber;
    public Date DTLastPrint;
    public Integer PrintedDocType;
    public Integer Status;
    public String LinkedCustomer1;
    public String LinkedCustomer2;

    public String ContactPerson;
    public String HeadLinkMobos;

    public String ServiceDeviceCode;
    public BigDecimal SuperDiscount;

    /**
     * Coordinates are kept as text, so no numeric range or format is enforced here.
     */
    public String Longitude;
    public String Latitude;


    public BigInteger MRead1;
    public BigInteger MRead2;
    public BigInteger MWrite1;
    public BigInteger MWrite2;
}
