/*
 * Serializable record with public fields and no behaviour; every field is a reference type
 * (String, Date, Integer, BigInteger), so any value can be null when absent.
 */
package si.garleno.domain.WSPickingOrder;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Date;

public class DelNote implements Serializable {
    public String DelNote;
    public Date DTCreation;
    public Date DTLastChange;
    public Integer UserIdx;
    public String DelNoteLink;
    public Integer DocType;

    public Integer Firm;

    public String Head;

    public Integer TIdd;

    public String BagMark1;
    public String BagMark2;
    public String BagSerial;
    public Integer txt;


    public BigInteger MRead1;
    public BigInteger MRead2;
    public BigInteger MWrite1;

    public BigInteger MWrite2;
    public Integer Status;

}
