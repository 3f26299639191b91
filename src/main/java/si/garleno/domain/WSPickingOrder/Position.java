/*
 * Serializable record with public nullable fields and no behaviour; its DocType, Firm, Head and
 * Position fields match those of Documents_Stock_link, and it also carries EHIdd as in ErpHeads.
 */
package si.garleno.domain.WSPickingOrder;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

public class Position implements Serializable,Cloneable {

    public Integer DocType;
    public Integer Firm;
    public String Head;
    public Integer Position;
    public Integer TIdd;
    public Date DTCreation;
    public Date DTLastChange;
    public Integer UserIdx;
    public Integer Type;
    public String Code;
    /**
     * Amounts and prices are BigDecimal, while ExpectedAmount, OrderPackAmount and the two _disp
     * fields hold text that nothing in this class keeps in step with the numbers.
     */
    public BigDecimal Amount1;
    public BigDecimal Amount2;
    public Integer Changed;
    public String AddParam1;
    public String AddParam2;
    public String Notes;
    public Integer OType;
    public Integer OCode;
    public String OFirm;
    public Integer Unit1;
    public Integer Unit2;
    /**
     * PackQty is BigDecimal here but Integer in Stock.
     */
    public  BigDecimal PackQty;
    public Integer PositionLink;
    public String ExpectedAmount;
    public String OrderPackAmount;
    public String DelNote;

    public BigDecimal Discount;
    public BigDecimal Discount2;
    public BigDecimal Discount3;
    public BigDecimal Discount4;
    public BigDecimal Discount5;
    public BigDecimal Price1;
    public BigDecimal Price2;
    public BigDecimal AmountInv;
    public Integer UnitInv;
    public BigDecimal PrintAmountDiscount;
    public BigDecimal PrintAmountTax;


    public Integer ServicePosition;
    public Integer ServiceGroupId;
    public String ServiceSerialNumber;
    public Integer ServiceCounterBefore;
    public Integer ServiceCounterAfter;
    /**
     * ServiceWarranty is a nullable Boolean, so it has three states: true, false and unset.
     */
    public Boolean ServiceWarranty;
    public Integer PosWeight;
    public Integer txt;
    public Integer Status;
    public Integer EHIdd;

    public String SAPDiscountType;
    public String SAPDiscount2Type;
    public String SAPDiscount3Type;
    public String SAPPacking;
    public String Amount1_disp;
    public String Amount2_disp;

    public BigInteger MRead1;
    public BigInteger MRead2;
    public BigInteger MWrite1;
    public BigInteger MWrite2;
}
